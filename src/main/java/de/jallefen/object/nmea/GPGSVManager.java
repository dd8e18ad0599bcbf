package de.jallefen.object.nmea;

/**
 * Joins a chain of up to 3 GPGSV sentences (12 satellites) into one GPGSVSentence. State is kept
 * across calls, so the method is synchronized.
 */
public class GPGSVManager implements NMEAInputHandler {
	// Status
	private int from = -1, next, count;
	private boolean up;
	// Results
	private final SatelliteInformation[] list = new SatelliteInformation[12];
	
	private final String[] linelist = new String[3];
	
	private GPGSVHandler handler;

	public void setHandler(GPGSVHandler handler) {
		this.handler = handler;
	}
	
	public GPGSVHandler getHandler() {
		return handler;
	}
	
	public synchronized boolean useNMEAInput(NMEAInput sentence) {
		
		// Parse the sentence
		
		String[] s = sentence.getSentence();
		
		// Not our sentence?
		
		if (!s[0].equals("GPGSV"))
			return false;
		
		// No GPGSVSentence to be pushed?
		
		if ((handler == null) || (s.length < 4)) {
			from = -1;
			return true;
		}

		if (sentence.getChecksumStatus() != NMEADevice.CHECKSUM_OK) {
			from = -1;
			return true;
		}

		int total = GPS.parseInt(s[1]);
		int message = GPS.parseInt(s[2]);
		int number = GPS.parseInt(s[3]);
		
		// Chain length, page and satellite count out of range?
		if ((total < 1) || (total > linelist.length) ||
				(message < 1) || (message > total) ||
				(number < 0) || (number > list.length)) {
			from = -1;
			return true;
		}
		
		// Does this sentence follow up?
		if ((total == from) && (message == next) && (number == count)) {
			
			// A chain may arrive first page to last or last page to first. The direction is fixed
			// by the page that opened it.
			if (up) {
				if (message == total) { // Done
					from = -1;
				} else {
					next++;
				}
			} else {
				if (message == 1) { // Done
					from = -1;
				} else {
					next--;
				}
			}
			
		// Does this sentence start a new chain?
		} else if (message == 1) {
			
			// Chain counting up
			
			up = true;
			from = total;
			next = 2;
			count = number;
			
		} else if (message == total) {
			
			// Chain counting down
			
			up = false;
			from = total;
			next = total - 1;
			count = number;
			
		} else {
			
			// Neither first nor last page of a chain
			
			// Reset status
			from = -1;
			
			return true;
		}
		
		// Take note of the current line
		linelist[message - 1] = sentence.getOriginal();
		
		// Get number of satellites
		int n;
		if (message < total) {
			n = 4;
		} else {
			// Earlier pages hold 4 satellites each and the last page holds the remainder. For
			// example, 9 gives 1, 8 gives 4 and 0 gives 0.
			n = (number == 0) ? 0 : ((number + 3) % 4) + 1;
		}
		
		if (s.length < 3 + (4 * n)) {
			// Expected number of satellite information
			// not available
			
			// Reset status
			from = -1;
			
			return true;
		}
		
		// Parse satellite informations
		for (int i = 0; i < n; i++) {
			// New satellite information block
			SatelliteInformation si = new SatelliteInformation();
			si.PRN = GPS.parseInt(s[4 + (4 * i)]);
			si.elevation = GPS.parseInt(s[5 + (4 * i)]);
			si.azimuth = GPS.parseInt(s[6 + (4 * i)]);
			// The SNR of a block may be empty or missing at the end of the line, and -1 marks that
			// case.
			if ((s.length <= 7 + (4 * i)) || (s[7 + (4 * i)].length() <= 0)) {
				// SNR information not available
				si.SNR = -1;
			} else {
				si.SNR = GPS.parseInt(s[7 + (4 * i)]);
			}

			// Add to list
			list[(4 * message) - 4 + i] = si;
		}
		
		// Finished?
		if (((up) && (message == total)) ||
				((!up) && (message == 1))) {
			
			// End chain
			from = -1;
			
			// Cut off unused slots
			SatelliteInformation[] s2 = new SatelliteInformation[number];
			System.arraycopy(list, 0, s2, 0, number);
			
			// Get accompanying line
			String[] l = new String[total];
			System.arraycopy(linelist, 0, l, 0, total);
			
			// Put satellites
			GPGSVSentence sen = new GPGSVSentence(l, s2);
			
			handler.receivedGPGSV(sen);
		}
		
		return true;
	}
}
