package de.jallefen.object.modem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Represents the phonebook commands AT+CPBR=? AT+CPBR and AT+CPBW.
 * 
 * TO DO: Find out the right timeout values for the three operations!
 */
class PhonebookCommand extends Command
{

	
	private static final int PHONEBOOK_PROPERTIES = 0;
	private static final int PHONEBOOK_LIST = 1;
	private static final int PHONEBOOK_WRITE = 2;
	private static final int PHONEBOOK_ERASE = 3;

	private int action;
	private int state;

	private int min, max, numberLength, textLength, index;
	private String number, text;
	private ArrayList<PhonebookEntry> entryList;
	private PhonebookEntry[] entryArray;

	
	
	/**
	 * Creates PhonebookCommand object associated with <code>modem</code>.
	 * @param modem modem
	 */
	public PhonebookCommand(GSMModem modem)
	{
		super(modem);
	}
	
	

	
	/**
	 * Prepare to read phonebook properties. After successfully 
	 * issueing this command, min, max, number of characters allowed in the number 
	 * field, and number of characters allowed in the text field will be avaliable 
	 * in GSMModem.
	 */
	public void getPhonebookProperties()
	{
		action = PHONEBOOK_PROPERTIES;
	}
	
	
	


	/**
	 * Prepare to read phonebook entries. All phonebook entries 
	 * between min and max will be returned after successfully issueing this 
	 * command.
	 * @param min min entry index
	 * @param max max entry index
	 */
	public void getPhonebookList(int min, int max)
	{
		action = PHONEBOOK_LIST;
		this.min = Math.min(min, max);		// just in case someone thinks that way
		this.max = Math.max(min, max);
		entryList = new ArrayList<PhonebookEntry>();
	}
	
	

	
	/**
	 * Write number and text to phonebook entry with phonebook.
	 * @param index phonebook entry number
	 * @param number number 
	 * @param text descripotn of entry
	 */
	public void phonebookWrite(int index, String number, String text)
	{
		action = PHONEBOOK_WRITE;
		this.index = index;
		this.number = number == null ? "" : convertNumber(number);
		this.text = text == null ? "" : convertText(text);
	}
	
	

	
	/**
	 * Erase entry with phonebook.
	 * @param index phonebook entry number
	 */
	public void phonebookErase(int index)
	{
		action = PHONEBOOK_ERASE;
		this.index = index;
	}
	
	
	
	////////////////////
	// overridden methods
	////////////////////
	
	
	
	@Override
	public void issue()
	{
		state = 0;
		
		switch (action)
		{
		case PHONEBOOK_PROPERTIES:			// AT+CPBR=?
			if (write("AT+CPBR=?\r"))
			{
				endTime = System.currentTimeMillis() + 1000L;		// what's an usefule value?
			}
			break;
		case PHONEBOOK_LIST:				// AT+CPBR=min,max
			if (write("AT+CPBR=" + min + "," + max + "\r"))
			{
				int timeout;
				if (max - min <= 1)
				{
					timeout = 1000;
				}
				else if (max - min <= 10)
				{
					timeout = 10000;
				}
				else
				{
					timeout = 30000;
				}
				endTime = System.currentTimeMillis() + timeout;		// what's an usefule values?
			}
			break;
		case PHONEBOOK_WRITE:				// AT+CPBW=idx,number,type,text
			String type = (number.length() > 0 && number.charAt(0) == '+' ? "145" : "129");
			if (write(
				"AT+CPBW=" 
					+ index
					+ ",\"" + number + "\""
					+ "," + type
					+ ",\"" + text + "\""
					+ "\r"))
			{
				endTime = System.currentTimeMillis() + 5000L;		// what's an usefule value?
			}
			break;
		case PHONEBOOK_ERASE:				// AT+CPBW=idx
			if (write("AT+CPBW=" + index + "\r"))
			{
				endTime = System.currentTimeMillis() + 5000L;		// what's an usefule value?
			}
			break;
		}
		
		issued = true;
	}
	
	

	
	@Override
	public boolean useLine(String line)
	{
		switch (action)
		{
		case PHONEBOOK_PROPERTIES:			// AT+CPBR=?
			return useLineGetPhonebookProperties(line);
		case PHONEBOOK_LIST:				// AT+CPBR=min,max
			return useLineGetPhonebookList(line);
		case PHONEBOOK_WRITE:				// AT+CPBW=idx,number,type
			return useLinePhonebookWrite(line);
		case PHONEBOOK_ERASE:				// AT+CPBW=idx
			return useLinePhonebookErase(line);
		}
		
		throw new IllegalStateException();
	}
	
	
	
	private boolean useLineGetPhonebookProperties(String line)
	{
		if (usingInput && checkError(line)) return true;
		
		switch (state)
		{
		case 0:			// skip echo
			if (checkEcho(line))
			{
				state++;
				usingInput = true;
				return true;
			}
			return false;
		case 1:			// extract values
			try
			{
				int b, e;
				
				b = line.indexOf("+CPBR: (");					// min
				if (b == -1) return true;
				b += "+CPBR: (".length();
				e = line.indexOf("-", b);
				if (e == -1) { error(); return true; }
				min = Integer.parseInt(line.substring(b, e));
				
				b = e + "-".length();							// max
				e = line.indexOf("),", b);
				if (e == -1) { error(); return true; }
				max = Integer.parseInt(line.substring(b, e));
				
				b = e + "),".length();							// number length
				e = line.indexOf(",", b);
				if (e == -1) { error(); return true; }
				numberLength = Integer.parseInt(line.substring(b, e));
				
				b = e + ",".length();							// text length
				e = line.indexOf("\r\n", b);
				if (e == -1) { error(); return true; }
				textLength = Integer.parseInt(line.substring(b, e));
			}
			catch (NumberFormatException n)
			{
				error();
				return true;
			}
			state++;
			return true;
		case 2:			// wait for OK
			if (checkOK(line)) 
			{
				modem.setPhonebookParameters(min, max, numberLength, textLength);
				commandReady = true;
				usingInput = false;
			}
			return true;
		default: throw new IllegalStateException();
		}
	}
	
	

	
	private boolean useLineGetPhonebookList(String line)
	{
		switch (state)
		{
		case 0:			// skip echo
			if (checkEcho(line))
			{
				state++;
				usingInput = true;
				return true;
			}
			return false;
		case 1:			// find entry or OK
			PhonebookEntry entry = new PhonebookEntry();
			
			int b, e;
			b = line.indexOf("+CPBR: ");
			if (b != -1)
			{
				b += "+CPBR: ".length();
				e = line.indexOf(",\"", b);							// index
				if (e == -1) { error(); return true; }
				try
				{
					entry.index = Integer.parseInt(line.substring(b, e));
				}
				catch (NumberFormatException n)
				{
					error();
					return true;
				}
				b = e + ",\"".length();
				e = line.indexOf("\",", b);							// number
				if (e == -1) { error(); return true; }
				entry.number = line.substring(b, e);
				b = line.indexOf(",\"", e);
				if (b == -1) { error(); return true; }
				b += ",\"".length();
				e = line.indexOf("\"\r\n", b);						// text
				if (e == -1) { error(); return true; }
				entry.text = GSMCharacterSet.fromGSM(line.substring(b, e));
				entryList.add(entry);
				return true;
			}
			if (!checkError(line) && checkOK(line))
			{
				entryArray = entryList.toArray(new PhonebookEntry[entryList.size()]);
				commandReady = true;
				usingInput = false;
			}
			return true;
		default: throw new IllegalStateException();
		}
	}
	
	

	
	private boolean useLinePhonebookWrite(String line)
	{
		if (usingInput && checkError(line)) return true;
		
		switch (state)
		{
		case 0:			// skip echo
			if (checkEcho(line))
			{
				state++;
				usingInput = true;
				return true;
			}
			return false;
		case 1:			// wait for OK
			if (checkOK(line))
			{
				commandReady = true;
				usingInput = false;
			}
			return true;
		default: throw new IllegalStateException();
		}
	}
	
	

	
	private boolean useLinePhonebookErase(String line)
	{
		if (usingInput && checkError(line)) return true;
		
		switch (state)
		{
		case 0:			// skip echo
			if (checkEcho(line))
			{
				state++;
				usingInput = true;
				return true;
			}
			return false;
		case 1:			// wait for OK
			if (checkOK(line))
			{
				commandReady = true;
				usingInput = false;
			}
			return true;
		default: throw new IllegalStateException();
		}
	}
	
	

	
	/**
	 * Get the list of entries. This call only makes sense after successfully 
	 * getPhonebookList().
	 * @return array of phonebook entries
	 */
	public PhonebookEntry[] list()
	{
		return entryArray;
	}
	
	
	
	////////////////////
	// internal helpers
	////////////////////

	
	private static String convertNumber(String number) 
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < number.length(); i++) 
		{
			char c = number.charAt(i);
			if (c < 0x20 || c == 0x7f || c == '"' || c == '\\') 		// make hex escape
			{
				sb.append('\\');
				if (c < 0x10) sb.append('0');
				sb.append(Integer.toString(c, 16).toUpperCase());
			} 
			else 
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	
	private static String convertText(String text) 
	{
		String gtext = GSMCharacterSet.toGSM(text);
		byte[] bt, bg;
		try 
		{
			bt = text.getBytes("ISO-8859-1");
			bg = gtext.getBytes("ISO-8859-1");
		} 
		catch (UnsupportedEncodingException uee) 
		{
			IllegalStateException ise = new IllegalStateException(uee.toString());
			ise.initCause(uee);
			throw ise;
		}
		StringBuffer sb = new StringBuffer();
		int i, j, lt, lg;
		lg = gtext.length();
		lt = text.length();
		j = 0;
		for (i = 0; i < lg; i++) 
		{
			while (i < lg && gtext.charAt(i) == '\u001b') 
			{
				sb.append("\\1B");
				i++;
			}
			if (i >= lg) break;
			if (j < lt && bg[i] == bt[j] && bg[i] != 0x22 && (bg[i] < 0 || bg[i] >= 0x20)) 
			{
				sb.append(gtext.charAt(i));			// charset identical
			} 
			else 										// make hex escape
			{
				int n = bg[i];
				if (n < 0) n += 256;
				String s = Integer.toString(n, 16).toUpperCase();
				sb.append('\\');
				if (s.length() == 1) sb.append('0');
				sb.append(s);
			}
			j++;
		}
		return sb.toString();
	}
	
	
}
