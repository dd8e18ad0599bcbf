package de.jallefen.object.modem;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Encoding and decoding of SMS PDUs and, related with this, 7-bit GSM data.
 */
class PDU
{
	
	/**
	 * Decode hex string into byte array; hex syntax must be correct, or what got 
	 * decoded before error will be silently returned.
	 * @param hex hex string
	 * @return decoded byte array
	 */
    static byte[] hexToBytes(String hex) 
	{
		// Odd-length input ignores the last character; after a bad pair the remaining bytes stay
		// 0.
		int l = hex.length() / 2;
		byte[] bytes = new byte[l];
		try 
		{
			for (int i = 0; i < l; i++) 
			{
				String s = hex.substring(2 * i, 2 * i + 2);
				bytes[i] = (byte)Integer.parseInt(s, 16);
			}
		} 
		catch (NumberFormatException nfe) 
		{
		}
		return bytes;
    }
    
    /**
     * Encode byte array into hex string, upper case.
     * @param bytes byte array
     * @return hex string representation
     */
    static String bytesToHex(byte[] bytes) 
	{
		StringBuffer hex = new StringBuffer();
		int l = bytes.length;
		for (int i = 0; i < l; i++) 
		{
			int b = bytes[i];
			if (b < 0) b += 256;
			String s = Integer.toString(b, 16);
			if (s.length() == 1) hex.append("0");
			hex.append(s);
		}
		return hex.toString().toString().toUpperCase();
    }

	
	
	/**
	 * Decode 7-bit characters packed into bytes; input is inflated by 1 so it can 
	 * contain 1 dummy septet, dummy ("@" == 0x00) characters may by in result array.
	 * @param octets packed septets as a byte array
	 * @param n number of septets to decode
	 * @return decoded septets, youur responsibility to interpret
	 */
	static byte[] decodeSeptets(byte[] octets, int n) 
	{
		if (n * 7 > octets.length * 8) n = octets.length * 8 / 7;
		byte[] septets = new byte[n];
		int oi = 0;
		int j = 0;
		for (int si = 0; si < n; si++) 
		{
			byte b = 0;
			if (j > 0) 
			{
				// The top j bits of the previous octet are this septet's low bits; the mask drops
				// sign extension.
				b = (byte)(octets[oi] >> 8 - j & mask(j));
				oi++;
			}
			if (j < 7) 
			{
				b |= (octets[oi] & mask(7 - j)) << j;
				j++;
			} 
			else 
			{
				// At j 7 the septet came wholly from the previous octet, so no new octet is read.
				j = 0;
			}
			septets[si] = b;
		}
		return septets;
	}
	
	/**
	 * Encode septets into byte array, 0 padded, if necessary.
	 * @param septets (up to) 7-bit values
	 * @return septets encoded as a byte array
	 */
	static byte[] encodeSeptets(byte[] septets) 
	{
		int l = septets.length;
		// This rounds up to whole octets: 160 septets give 140 octets, 3 give 3.
		int n = (septets.length * 7 + 7) / 8;
		byte[] octets = new byte[n];
		int si = 0;
		int j = 0;
		for (int oi = 0; oi < n; oi++) 
		{
			byte b = (byte)(septets[si] >> j & mask(7 - j));
			// The pre-increment moves to the next septet, whose low j+1 bits fill the top of this
			// octet.
			if ((++si) < l) b |= (byte)((septets[si] & mask(j + 1)) << 7 - j);
			// At j 6 the next septet went whole into this octet, so it is skipped; 8 septets fill
			// 7 octets.
			if (j == 6) 
			{
				si++;
				j = 0;
			} 
			else 
			{
				j++;
			}
			octets[oi] = b;
		}
		return octets;
	}

	/**
	 * A mask of zeros with n least significant bits set to ones, n must be 0 
	 * through 7.
	 * @param n number of bits
	 * @return mask
	 */
	private final static int mask(int n) 
	{
		return (1 << n) - 1;
	}

	
	
	/**
	 * Get new (GSM encoded) PDU with given address and message. 
	 * @param number address, optional leading +, optional leading zero, up to 20 
	 * digits
	 * @param text unlimited length but longer than 160 will be cropped
	 * @param record if true, the PDU is a delivery report (received SMS message), 
	 * otherwise a submit report (sent SMS message)
	 * @return PDU
	 */
	static byte[] compose(String number, String text, boolean record) 
	{
		boolean intl = false;
		if (number.length() > 0 && number.charAt(0) == '+') 
		{
			intl = true;
			number = number.substring(1);
		}
		int n;
		for (n = 0; n < number.length(); n++) 
		{
			char c = number.charAt(n);
			// n stops at the first non-digit or at 20 and becomes the address length.
			if (n == 20 || c < '0' || c > '9') break;
		}
		text = GSMCharacterSet.toGSM(text);
		if (text.length() > 160) text = text.substring(0, 160);
		byte[] textb;
		try 
		{
			textb = text.getBytes("ISO-8859-1");
		} 
		catch (UnsupportedEncodingException uee) 
		{
			IllegalStateException ise = new IllegalStateException(uee.toString());
			ise.initCause(uee);
			throw ise;
		}
		int ns = textb.length;
		textb = encodeSeptets(textb);
		// Fixed octets are 8 for submit (SMSC length, first octet, reference, address length,
		// type, PID, DCS, UDL) and 14 for deliver (no reference, plus a 7-octet timestamp).
		int l = (record ? 14 : 8) + (n + 1) / 2 + textb.length;
		byte[] b = new byte[l];
		{
			int i = 0;
			b[i++] = 0x00;
			if (!record) b[i++] = 0x01;
			b[i++] = 0x00;
			b[i++] = (byte)n;
			b[i++] = (byte)(intl ? 0x91 : 0x81);
			for (int j = 1; j < n; j += 2) 			// digits as swapped semi-octets
			{
				// For "4912" this yields 0x94, 0x21.
				b[i++] = (byte)((number.charAt(j - 1) - '0') 
					| (number.charAt(j) - '0') << 4);
			}
			if (n % 2 == 1) 
			{
				// An odd digit count pads the high nibble with 0xF, so "123" ends in 0xF3.
				b[i++] = (byte)((number.charAt(n - 1) - '0') | 0xf0);
			}
			// These are zeros for PID and DCS (7-bit alphabet), plus a zero timestamp for deliver.
			for (int j = 0; j < (record ? 9 : 2); j++) 
			{
				b[i++] = 0x00;
			}
			// UDL counts septets, not packed octets.
			b[i++] = (byte)ns;
			for (int j = 0; j < textb.length; j++) 
			{
				b[i++] = textb[j];
			}
		}
		return b;
	}
	
	
	
	/**
	 * Get new SMSMessage interpreted from its (GSM encoded) PDU.
	 * @param pdu PDU
	 * @param record if true, the PDU is a delivery report (received SMS message), 
	 * otherwise a submit report (sent SMS message)
	 */
	static SMSMessage interpret(byte[] pdu, boolean record) 
	{
		// Every early return hands back this partly filled message.
		SMSMessage smsm = new SMSMessage(0, 0, "", null, "");

		int i = 0;
		int l = pdu.length;

		if (i + 1 > l) return smsm;		// we always need one octet, SMSC length
		i += 1 + byteToInt(pdu[0]);		// skip SMSC
		if (i + 1 > l) return smsm;

		int validityLength = 0;
		if (!record) 
		{
			// Bits 3-4 give the validity period length skipped further on: relative is 1 octet,
			// enhanced or absolute 7.
			switch (pdu[i++] & 0x18) 
			{
			case 0x08:
			case 0x18:
				validityLength = 7;
				break;
			case 0x10:
				validityLength = 1;
				break;
			}
			i++;						// skip Message Reference
		} 
		else 
		{
			i++;						// skip First Octet
		}

		if (i + 2 > l) return smsm;		// we always need at least two octets, number 
										// length and TOA
		int ho = byteToInt(pdu[i++]);
		byte toa = pdu[i++];
		// This clamps the digit count to the octets present.
		if (i + (ho + 1) / 2 > l) ho = (l - i) * 2;
		// Type-of-number 101 means an alphanumeric address packed as septets.
		if ((toa & 0x70) != 0x50)		// if I have readable number
		{
			StringBuffer sb = new StringBuffer();
			for (int j = 0; j < (ho + 1) / 2; j++) 
			{
				byte b;
				if ((b = (byte)(pdu[i + j] & 0x0f)) > 9) break;
				sb.append((char)('0' + b));
				if ((b = (byte)(pdu[i + j] >> 4 & 0x0f)) > 9) break;
				sb.append((char)('0' + b));
			}
			i += (ho + 1) / 2;
			if (sb.length() > ho) sb.setLength(ho);		// odd number of digits
			if ((toa & 0x70) == 0x10) sb.insert(0, '+');
			smsm.number = sb.toString();
		} 
		else					// I have alphanumerical, as such unreadable, number
		{
			byte[] b = new byte[(ho + 1) / 2];
			for (int j = 0; j < b.length; j++) b[j] = pdu[i++];
			try 
			{
				// ho counts semi-octets, so ho*4 bits hold ho*4/7 septets.
				String num = new String(decodeSeptets(b, ho * 4 / 7), "ISO-8859-1");
				smsm.number = GSMCharacterSet.fromGSM(num);
			} 
			catch (UnsupportedEncodingException uee) 
			{
				IllegalStateException ise = new IllegalStateException(uee.toString());
				ise.initCause(uee);
				throw ise;
			}
		}

		i++;					// skip TP-PID, Protocol Identifier

		if (i + 1 > l) return smsm;
		boolean bit8 = false;
		boolean bit16 = false;
		// DCS bits 2-3: 0 and 3 read as 7-bit, 1 as 8-bit, 2 as UTF-16BE.
		switch (pdu[i++] >> 2 & 0x03) 
		{
		case 2:						// 2 = 16 bit (UTF-16BE)
			bit16 = true;
			break;
		case 1:						// 1 = Octet data
			bit8 = true;
		}
		if (record) 
		{
			if (i + 7 > l) return smsm;
			// The time zone octet holds quarter hours as swapped semi-octets, with bit 3 of the
			// low nibble as the sign; 0x8A gives 28 quarters, "GMT-7:00".
			int quarters = ((pdu[i + 6] & 7) * 10 + (pdu[i + 6] >> 4 & 0x0f));
			String zoneMinutes;
			switch (quarters % 4) 
			{
			case 0:
				zoneMinutes = ":00";
				break;
			case 1:
				zoneMinutes = ":15";
				break;
			case 2:
				zoneMinutes = ":30";
				break;
			case 3:
				zoneMinutes = ":45";
				break;
			default:
				zoneMinutes = "";
			}
			String zone = "GMT" + ((pdu[i + 6] & 0x08) == 0x08 ? "-" : "+") 
				+ quarters / 4 + zoneMinutes;
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone(zone));
			c.clear();
			int y = (pdu[i] & 0x0f) * 10 + (pdu[i] >> 4 & 0x0f); i++;
			y = y < 50 ? 2000 + y : 1900 + y;
			// Calendar months count from 0.
			int mo = (pdu[i] & 0x0f) * 10 + (pdu[i] >> 4 & 0x0f); i++; mo--;
			int d = (pdu[i] & 0x0f) * 10 + (pdu[i] >> 4 & 0x0f); i++;
			int h = (pdu[i] & 0x0f) * 10 + (pdu[i] >> 4 & 0x0f); i++;
			int mi = (pdu[i] & 0x0f) * 10 + (pdu[i] >> 4 & 0x0f); i++;
			// The second increment skips the time zone octet, already read above.
			int s = (pdu[i] & 0x0f) * 10 + (pdu[i] >> 4 & 0x0f); i++; i++;
			c.set(y, mo, d, h, mi, s);
			smsm.time = c.getTime();
		}
		if (!record) i += validityLength;	// skip Validity Period
		if (i + 1> l) return smsm;
		int nc = byteToInt(pdu[i++]);
		byte[] ud;
		if (bit8 || bit16) 
		{
			// 8- and 16-bit UDL counts octets; 7-bit UDL counts septets.
			if (i + nc > l) nc = l - i;
			ud = new byte[nc];
		} 
		else 
		{
			if (i + (nc * 7 + 7) / 8 > l) nc = (l - i) * 8 / 7;
			ud = new byte[(nc * 7 + 7) / 8];
		}
		for (int j = 0; j < ud.length; j++) ud[j] = pdu[i++];	// get Text
		try 
		{
			if (bit8) 
			{
				smsm.message = new String(ud, "ISO-8859-1");
			} 
			else if (bit16) 
			{
				smsm.message = new String(ud, "UTF-16BE");
			} 
			else 
			{
				smsm.message = GSMCharacterSet.fromGSM(
					new String(decodeSeptets(ud, nc), "ISO-8859-1"));
			}
		} 
		catch (UnsupportedEncodingException uee) 
		{
			IllegalStateException ise = new IllegalStateException(uee.toString());
			ise.initCause(uee);
			throw ise;
		}
		
		return smsm;
	}

	
	
	private static int byteToInt(byte b) 
	{
		int i = b;
		if (i < 0) i += 256;
		return i;
	}
	
}
