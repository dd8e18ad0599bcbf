package de.jallefen.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Static helpers for strings, number and date formatting, and AWT containers.
 */
public final class FUtil {
	public static void main(String[] args) {
		String tTest3 = "$pfal,TCP.Client.Send,0,<sfal.log.cellid=&(OPERATOR),&(LAC),&(CID),&(Lat),&(Lon) />";
		// Prints the text between the first "=" and the last "/>", including the space before
		// "/>".
		System.out.println(getDelimitString(tTest3, "=", "/>"));
	}
	
	/**
	 * Entfernt evtl. vorangestellte "$"
	 */
	public static final String cutLeadingDollar(String pData) {
		String tData = pData.trim();
		// Trimmed first, so " $abc " gives "abc"; only text after the first "$" is kept.
		return tData.startsWith("$") ? getDelimitString(tData, "$", null) : tData;
	}
	
	/**
	 * Summiert zwei Bytes zu einem int auf
	 */
	public static final int combineBytes (int pLowByte, int pHighByte) {
		// Masking with 0xFF makes sign-extended byte values count as 0..255: combineBytes(0x34,
		// 0x12) = 0x1234 = 4660, combineBytes(-1, 0) = 255.
		return ((pHighByte&0xFF)<<8) + (pLowByte&0xFF);
	}
	
	/**
	 * Dekodiert einen String in eine Farbe
	 * Mögliche Formate sind:
	 * 0xFF0000 ==> hexadezimal
	 * #FF0000  ==> hexadezimal
	 * 0377     ==> oktal
	 * sonst    ==> dezimal
	 */
	public static final Color decodeColor(String s) {
		int val = 0;
		try {
			// "0x" is tested before the leading-"0" octal case; "0" alone falls through to decimal
			// because of the length check. "0377" gives 255. Color(int) keeps only the low 24 bits
			// as RGB and is opaque. Unparseable text gives null.
			if (s.startsWith("0x")) {
				val = Integer.parseInt(s.substring(2), 16);
			} else if (s.startsWith("#")) {
				val = Integer.parseInt(s.substring(1), 16);
			} else if (s.startsWith("0") && s.length() > 1) {
				val = Integer.parseInt(s.substring(1), 8);
			} else {
				val = Integer.parseInt(s, 10);
			}
			return new Color(val);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Gibt zurück, wie oft ein Zeichen in einem String vorkommt
	 */
	public static final int countChar(String pString,char pChar) {
		int tCount = 0;
		for (int i=0; i<pString.length() ; i++) {
			// Each pass jumps to the next occurrence and i++ steps past it, so each one counts
			// once: countChar("a,b,,c", ',') is 3.
			if (pString.indexOf(pChar,i)==-1) break;  // nicht gefunden
			i = pString.indexOf(pChar,i);
			tCount++;
		}
		return tCount;
	}
	
	/**
	 * Gibt den StackTrace einer Exception als String wieder zurück
	 * 
	 * @param pEx Exception, dessen StackTrace angefordert wird
	 * @return StackTrace der Exception
	 */
	public static final String getStackTrace(Exception pEx) {
		String tBuffer = null;
		try{
			// Stackausgabe in OutputStream umleiten
			ByteArrayOutputStream tStream = new ByteArrayOutputStream();
			// The PrintWriter buffers its output; without the flush below the stream can still be
			// empty when read. Bytes use the default charset.
			PrintWriter tWirter = new PrintWriter(tStream);

			// StackTrace ermitteln
			pEx.printStackTrace(tWirter);
			tWirter.flush();
			tStream.flush();

			// StackTrace aus dem OutputStream holen
			tBuffer = tStream.toString();
		}catch (Exception tEx) {
			return "Exception in FUtil.getStackTrace()";
		}
		
		return tBuffer;
	}

	/**
	 * Abschneiden eines Strings beginnend ab der Angegebenen Position bis zum ersten Auftreten eines bestimmten Zeichens
	 * 
	 * @param pString String der analysiert wird
	 * @param pStart erstes zurückzugebendes Zeichen
	 * @param pFind Zeichen, bis zu dem der String zurückgeben wird
	 * @return der gekürzte String
	 */
	public static final String cutString(String pString,int pStart,String pFind) {
		// The search starts at pStart, so pFind before it is ignored; if pFind is absent the rest
		// of the string is returned: cutString("key=val;x",4,";") gives "val".
		int tEnd = pString.indexOf(pFind,pStart);
		if (tEnd==-1) tEnd = pString.length();
		return new String(pString.substring(pStart,tEnd));
		
	}

	/**
	 * Overwrites positions pStart..pEnd inclusive with pAppend trimmed and padded or cut to that
	 * width, after padding the source with spaces: appendStringAt("ab",3,5,"xy") gives "ab xy ".
	 * Text beyond pEnd is kept.
	 */
	public static final String appendStringAt(String pString,int pStart,int pEnd, String pAppend ) {
		StringBuffer tBuffer = new StringBuffer(pEnd+1);
		// Puffer anlegen, String kopieren, mit Leerzeichen auf die Size auffüllen und den
		// einzufügenden String mit printf über die Stellen pStart bis pEnd schreiben
		tBuffer.append(pString);
		while (tBuffer.length()<pEnd+1)
			tBuffer.append(' ');
		tBuffer.replace(pStart,pEnd+1,printf(pAppend.trim(),pEnd-pStart+1));
		return new String(tBuffer);
	}
	
	/**
	 * Beseitigen von Anführungszeichen am Satzanfang und Satzende
	 * 
	 * @param pString String, der analysiert wird
	 * @return der gekürzte String
	 */
	 // bricht ab, sobald der StreamTokenizer sein Problem erkannt hat
	public static final String removeQuotes(String pString) {
		// Only the first token is read: "\"abc\" rest" gives "abc". Input that does not start with
		// a quote after leading whitespace comes back unchanged.
		StreamTokenizer tTkn = new StreamTokenizer(new StringReader(pString));
		try {
			if (tTkn.nextToken()!='"') return pString;
		}catch (IOException tEx) {
			return pString;
		}
		return tTkn.sval;
	}

	/**
	 * Entfernt  alle führenden Nullen aus einem String
	 * 
	 * @param pString String, der bearbeitet wird
	 * @return String ganz ohne führende Nullen
	 */
	public static final String killTrailingZero(String pString) {
		String tString = pString.trim();
		int tCut = 0;
		// Removes leading zeros after trimming: "007" gives "7", "000" gives "", " 0.5" gives
		// ".5".
		for (int i=0; i< tString.length(); i++) {
			if (tString.charAt(i)!='0') break;
			tCut = i+1;
		}
		return tString.substring(tCut, tString.length());
	}

	/**
	 * Beseitigen von CR-LFs im Satz
	 * 
	 * @param pString String, der bearbeitet wird
	 * @return String ganz ohne CR-LFs
	 */
	public static final String killCRLF(String pString) {
		String tStr = pString;
		// Only the CR LF pair is removed; a lone LF or CR stays unless trim drops it at an edge:
		// "a\r\nb\n" gives "ab".
		if (tStr.contains("\r\n"))
			tStr = tStr.replace("\r\n", "");
		return tStr.trim();
	}
	
	/**
	 * Beseitigen von Newline im Satz
	 * 
	 * @param pString String, der bearbeitet wird
	 * @return String ganz ohne Newline
	 */
	public static final String killNewLine(String pString) {
		// Breaks become spaces, so words stay apart: "a\nb" gives "a b", "a\r\nb" gives "a  b".
		String tString = pString.replace('\n',' ');
		tString = tString.replace('\r',' ');
		return tString.trim();
	}
	/**
	 * Entfernt alle Vorkommen eines Strings aus einem String
	 * 
	 * @param pString String in dem Elemente gelöscht werden sollen
	 * @param pStringFrom zu löschendes Element
	 * @return String
	 */
	public static final String remove(String pString, String pStringFrom) {
		StringBuffer tRet = new StringBuffer();
		int tLastPos = 0;
		for (int i = 0; i <= pString.length(); i++) {
			if (!pString.regionMatches(i, pStringFrom, 0, pStringFrom.length())) continue;
			// Ok da hab ich was gefunden, also ran ans werk
			tRet.append(pString.substring(tLastPos, i));
			// Matches do not overlap: remove("aaa","aa") gives "a".
			tLastPos = i + pStringFrom.length();
			// hinter dem Treffer weitersuchen
			i = tLastPos - 1;
		}
		tRet.append(pString.substring(tLastPos, pString.length()));
		return new String(tRet);
	}
	
	
	/**
	 * Ersetzt alle Vorkommen eines Strings durch eine andere
	 * ersetzung
	 * 
	 * @param pString String in dem Elemente ersetzt werden sollen
	 * @param pStringFrom zu ersetztendes Element
	 * @param pStringTo Ersetzung
	 * @return String
	 */
	public static final String replace(String pString, String pStringFrom, String pStringTo) {
		StringBuffer tRet = new StringBuffer();
		int tLastPos = 0;
		for (int i = 0; i <= pString.length(); i++) {
			if (!pString.regionMatches(i, pStringFrom, 0, pStringFrom.length())) continue;
			
			// Ok da hab ich was gefunden, also ran ans werk
			tRet.append(pString.substring(tLastPos, i));
			tRet.append(pStringTo);
			// Matches do not overlap: replace("aaa","aa","b") gives "ba".
			tLastPos = i + pStringFrom.length();
			// hinter dem Treffer weitersuchen
			i = tLastPos - 1;
		}
		tRet.append(pString.substring(tLastPos, pString.length()));
		return new String(tRet);
	}

	/**
	 * Ersetzt die in einem Hashtable festgelegten Ersetzungen in einem String
	 * 
	 * @param pString String in dem Ersetzungen durchgeführt werden sollen
	 * @param pValues Hashtable mit den Ersetzungen
	 * @return String
	 */
	public static final String replace(String pString, Hashtable<?, ?> pValues) {
		// Pairs are applied one after another in the Hashtable's enumeration order, so a later key
		// can rewrite an earlier replacement. Keys and values must be Strings or the casts throw.
		Enumeration<?> tEnum = pValues.keys();
		String tCurrentString = pString;
		while (tEnum.hasMoreElements()) {
			String tFrom = (String)tEnum.nextElement();
			String tTo= (String)pValues.get(tFrom);
			tCurrentString = replace(tCurrentString,tFrom,tTo);
		}
		return new String(tCurrentString);
	}
	
	/**
	 * Ersetzt den ersten Punkt bzw. das erste Komma als Dezimaltrenner durch einen anderen Dezimaltrenner
	 */
	public static final String setDecimalSeparator(String pString,String pSep) {
		// A dot wins over a comma and only the first is replaced: ("1,234.5", ",") gives
		// "1,234,5", ("3.14", ",") gives "3,14".
		int tIdx = pString.indexOf('.');
		// nix Punkt, dann Suche auf Komma
		if (tIdx==-1) tIdx = pString.indexOf(',');
		// nichts gefunden
		if (tIdx==-1) return pString;
		// so, jetzt ran an die Kleinarbeit
		return  pString.substring(0,tIdx)+pSep+pString.substring(tIdx+1);
	}
	
	/**
	 * Kaufmännisches Runden einer Dezimalzahl auf Anzahl Dezimalstellen
	 * 
	 * @param pValue Zahl, die gerundet werden soll
	 * @param pDigits Anzahl der gewünschten Nachkommastellen
	 * @return gerundeter Double-Wert
	 */
	public static final double roundHalfUp(double pValue, int pDigits) {
		// BigDecimal.valueOf goes through Double.toString, so 2.675 rounds to 2.68. Half-up rounds
		// .5 away from zero (-2.5 to -3). Negative pDigits round left of the point: (1250, -2)
		// gives 1300.
		BigDecimal tVal = BigDecimal.valueOf(pValue);
		// Runden gemäß ROUND_HALF_UP
		tVal = tVal.setScale(pDigits,BigDecimal.ROUND_HALF_UP);
		return tVal.doubleValue();
	}

	/**
	 * Formatieren eines double. Beim umwandeln wird entsprechend auf
	 * <code>digits</code> Dezimalstellen gerundet. Wird <code>digits</code>
	 * höher als die Anzahl der vorhandenen Nachkommastellen gesetzt, werden
	 * diese mit Nullen "aufgefüllt".
	 * z.B.:
	 * <pre><code>
	 * String tA = FUtil.printf( 3.33, 0);  // ergibt: "3"
	 * String tB = FUtil.printf( 3.333,1);  // ergibt: "3.3"
	 * String tC = FUtil.printf( 3.33, 5);  // ergibt: "3.33000"
	 * String tD = FUtil.printf(-3.33, 8);  // ergibt: "-3.33000000"
	 * String tE = FUtil.printf( 3.6666,2); // ergibt: "3.67"
	 * </code></pre>
	 * <p>
	 * Falls der Wert kleiner als "1" ist, wird eine "0" vor das Komma
	 * gesetzt, z.B.
	 * <pre><code>
	 * String tA = FUtil.printf(0.1,1); // ergibt: "0.1" und nicht ".1"
	 * </code></pre>
	 *
	 * @param pValue Der zu formatierende Wert
	 * @param pDigits Anzahl der gewünschten Nachkommastellen
	 *
	 * @return <code>String</code> mit dem formatierten Wert
	 *
	 */
	public static final String printf(Double pValue, int pDigits) {
		return printf(pValue.doubleValue(), pDigits);
	}

	public static final String printf(double pValue, int pDigits) {
		// The separator follows the default locale ("3,3" under a German locale). NumberFormat
		// rounds half-even, so printf(2.5, 0) gives "2" and printf(3.5, 0) gives "4", unlike
		// roundHalfUp.
		NumberFormat tFormat = NumberFormat.getNumberInstance();
		tFormat.setGroupingUsed(false);
		tFormat.setMinimumFractionDigits(pDigits);
		tFormat.setMaximumFractionDigits(pDigits);

		return tFormat.format(pValue) ;
	}
	
	public static final String printf(double pValue, int pDigits, int pFractDigits) {
		return printf (pValue, pDigits, pFractDigits, true);
	}

	/**
	 * The maximum integer digits cut off high digits: printf(1234.5,2,1) gives "34.5". With
	 * pUseLeadZero, printf(5.3,3,1) gives "005.3", without it "5.3".
	 */
	public static final String printf(double pValue, int pDigits, int pFractDigits, boolean pUseLeadZero) {

		NumberFormat tFormat = NumberFormat.getNumberInstance();
		tFormat.setGroupingUsed(false);
		// maximale Anzahl der Stellen vor dem Komma
		tFormat.setMaximumIntegerDigits(pDigits);
		// minimale Anzahl der Stellen vor dem Komma
		if (pUseLeadZero)
			tFormat.setMinimumIntegerDigits(pDigits);
		else
			tFormat.setMinimumIntegerDigits(1);
		// Anzahl Nachkommastellen
		tFormat.setMinimumFractionDigits(pFractDigits);
		tFormat.setMaximumFractionDigits(pFractDigits);

		return tFormat.format(pValue) ;
	}
	

	/**
	 * Formatieren eines Long, siehe {@link #printf(long, int)}
	 *
	 * @param pValue Der zu formatierende Wert
	 * @param pDigits Anzahl der gewünschten Nachkommastellen
	 *
	 * @return <code>String</code> mit dem formatierten Wert
	 */
	public static final String printf(Long pValue, int pDigits) {
		return printf(pValue.longValue(), pDigits);
	}
	
	/**
	 * Formatieren eines int auf genau pDigits Stellen. Dabei wird ggf.
	 * mit führenden Nullen aufgefüllt bzw. vorne abgeschnitten.
	 * z.B.:
	 * <pre><code>
	 * String tA = FUtil.printf( 3, 3); // ergibt: "003"
	 * </code></pre>
	 */
	public static final String printf(int pValue, int pDigits) {
		// Width is exact in both directions: printf(3,3) gives "003", printf(12345,3) gives "345".
		NumberFormat tFormat = NumberFormat.getNumberInstance();
		tFormat.setGroupingUsed(false);
		// maximale Anzahl der Stellen vor dem Komma
		tFormat.setMaximumIntegerDigits(pDigits);
		// minimale Anzahl der Stellen vor dem Komma
		tFormat.setMinimumIntegerDigits(pDigits);

		return tFormat.format(pValue) ;
	}
	/**
	 * Formatieren eines long mit pDigits Nachkommastellen
	 */
	public static final String printf(long pValue, int pDigits) {
		NumberFormat tFormat = NumberFormat.getNumberInstance();
		tFormat.setGroupingUsed(false);
		// printf(7L,2) gives "7.00", with the separator from the default locale.
		tFormat.setMinimumFractionDigits(pDigits);
		tFormat.setMaximumFractionDigits(pDigits);

		return tFormat.format(pValue) ;
	}

	/**
	 * Bringt den (getrimmten) String pValue auf genau pDigits Stellen.
	 * String wird ggf. mit Spaces aufgefüllt, wenn pValue kürzer ist
	 * als pDigits. Ist pValue länger als geforderte Länge, wird der
	 * String geschnitten
	 *
	 * z.B.:
	 * <pre><code>
	 * FUtil.printf("JALLEFEN",10);  // => "JALLEFEN    "
	 * FUtil.printf("JALLEFEN",3);   // => "FAL"
	 * FUtil.printf("JALLEFEN",6);   // => "JALLEFEN"
	 * </code></pre>
	 *
	 * @param pValue Der Wert, der geschnitten werden soll
	 * @param pDigits Anzahl der gewünschten Zeichen des Strings
	 *
	 * @return <code>String</code> mit dem formatierten Wert
	 */
	public static final String printf(String pValue,int pDigits) {
		
		// mit Leerzeichen auffüllen
		StringBuffer tValue = new StringBuffer();
		// The result has exactly pDigits characters: "ab" with 4 gives "ab  ", "abcdef" with 4
		// gives "abcd".
		tValue.append(pValue.trim());
		while (tValue.length()<(pDigits+1))
			tValue.append(" ");
		// und abschneiden
		return tValue.substring(0,pDigits);
	}   

	/**
	 *  Bringt pValue auf die Länge des (getrimmten) Strings pFormat
	 *
	 * @param pValue Der Wert, der geschnitten werden soll
	 * @param pFormat Das Format, anhand welchem die zurückzugebenen Stellen gewählt werden sollen
	 *
	 * @return <code>String</code> mit dem geschnittenen Wert
	 */
	public static final String printf(String pValue,String pFormat) {
		// einfach die Anzahl der Stellen ermitteln und an printf übergeben
		return printf(pValue,pFormat.trim().length());
	}

	/**
	 * Kombiniert Vector zeilenweise, wenn das letzte Zeichen ein "\" ist
	 */
	public static final Vector<?> combineLines(Vector<String> pVector) {
		return combineLines(pVector,"\\");
	}
	
	/**
	 * Kombiniert Vector zeilenweise, wenn das letzte Zeichen ein pLineBreakCombiner ist
	 */
	public static final Vector<String> combineLines(Vector<String> pVector,String pLineBreakCombiner) {
		
		// A line ending in the combiner is joined to the following lines until one does not end in
		// it, and the combiner is dropped: ["a\\","b","c"] gives ["ab","c"]. Null entries are
		// skipped without ending a join.
		StringBuffer tBuffer = new StringBuffer();
		boolean tAddLastLine = false;
		Vector<String> tRetVector = new Vector<String>();
		for (int i=0; i<pVector.size(); i++) {
			String tLine=pVector.elementAt(i);
			if (tLine != null) { 		// null-Einträge überspringen
				if (tLine.endsWith(pLineBreakCombiner)) {						// Multiline, also nicht gleich zurückgeben
					tBuffer.append(tLine.substring(0,tLine.lastIndexOf(pLineBreakCombiner)));	// ersetze "\\" durch ""
					tAddLastLine = true;										// zusammen schreiben
				}
				// jetzt ist aber Schluss mit der Fummelei
				else if (tAddLastLine) {
					tBuffer.append(tLine);
					tRetVector.add(tBuffer.toString());		// der Buffer wird nun zurückgegeben
					tBuffer = new StringBuffer();			// alles wieder genullt
					tAddLastLine = false;
				}
				else
					tRetVector.add(tLine);					// der Vector wird nun zurückgegeben
			}
		}
		// A join still open at the end is emitted rather than lost.
		if (tAddLastLine)
			tRetVector.add(tBuffer.toString());
		
		tRetVector.trimToSize();
		return tRetVector;
	}
	
	/** Parst einen String anhand des Delimiters in einen Vector,
	 * die Elemente werden dabei getrimmt
	 */
	public static final Vector<String> parseStringToVector(String pString,String pDelimiter) {
		// splitte zu erstmal den String
		Vector<String> tRetVector = new Vector<String>();
		// Spaces around each delimiter keep empty fields, which StringTokenizer would otherwise
		// merge: "a;;b" gives ["a","","b"], "x;" gives ["x",""]. The tokenizer splits on each
		// character of pDelimiter.
		String tString = replace(pString,pDelimiter," "+pDelimiter+" ");		// nun hat der Delimiter um sich rum ein Zeichen auf jeder Seite
		StringTokenizer tTokenizer = new StringTokenizer(tString,pDelimiter,false);
		while (tTokenizer.hasMoreTokens())
			tRetVector.add(tTokenizer.nextToken().toString().trim());
		tRetVector.trimToSize();
		
		return tRetVector;
		
	}
	
	/**
	 * Liefert ein Array als String zurück, ein Element pro Zeile
	 */
	public static final String printArrayToString(Object[] pObj) {
		String tRetString="";
		for (Object tElement : pObj)
			tRetString += tElement.toString() + "\r\n";
		return tRetString;
	}
	
	public static final String objToString(Object pObj, String pEncoding) {
		try {
			// A non-empty pEncoding reads the default-charset bytes of the trimmed text back in
			// that encoding. Any exception, such as an unknown encoding or a null argument, gives
			// "".
			return pEncoding.equals("")?new String(pObj.toString().trim()):new String(pObj.toString().trim().getBytes(),pEncoding);
		}
		catch (Exception e) {
			return "";
		}
	}

	/**
	 * Füllt einen Satz bis zur Länge auf
	 *       
	 * @param pString String der gefüllt werden soll
	 * @param pLength die Länge, bis zu der gefüllt werden soll
	 * @param pFillString Zeichenfolge, mit der gefüllt werden soll
	 */
	public static final String fill(String pString,int pLength,String pFillString) {
		String tString = pString;
		int tLength = pLength;
		
		// pFillString is appended once per missing character whatever its length:
		// fill("ab",5,"xy") gives "abxyxyxy". Longer input is never cut.
		for (int i=tString.length(); i<tLength; i++)
			tString+= pFillString;
		
		return tString;
	}	
	
	/**
	 * Füllt einen Satz bis zur Länge mit Leerzeichen auf
	 *       
	 * @param pString String der gefüllt werden soll
	 * @param pLength die Länge, bis zu der gefüllt werden soll
	 */
	public static final String fill(String pString,int pLength) {
		return fill(pString,pLength," ");
	}
	
	/**
	 * Liefert den Rest des Strings ab einem Zeichen zurück
	 * @param pLimit Zeichen ab dem
	 */
	public static final String getToEnd(String pData,String pLimit) {
		int tStart = pData.indexOf(pLimit);
		// nix gefunden
		if (tStart==-1) return null;
		// The start moves past one character only, so the result begins right after the first
		// character of pLimit. Null when pLimit is missing or nothing follows it.
		tStart += 1;
		// kein Puffer mehr
		if (tStart>=pData.length()) return null;
		return new String(pData.substring(tStart,pData.length()).trim());
	}
	
	/**
	 * Flipped einen String gegen den strich
	 * Bsp.: 1234,5678,9012
	 *  => 2109,8765,4321
	 * @param pData String, der geflipped werden soll
	 */
	public static final String flip(String pData) {
		StringBuffer tBuffer = new StringBuffer(pData.length());
		for (int i=pData.length()-1; i>=0; i--)
			tBuffer.append(pData.charAt(i));
		return tBuffer.toString();
	}
	
	/**
	 * Kopiert, abweichend von java.lang.String eine Zeichenkette aus einem String.
	 * Liegt der Offset hinter dem Ende, wird "" zurückgegeben; reicht der Bereich
	 * über das Ende hinaus, wird bis zum Ende kopiert. Das Ergebnis wird getrimmt.
	 */
	public static final String substring(String pString,int pOffset,int pLength) {
		String tString = pString;
		// zunächst die Prüfungstechnische Feststellung
		int tOffset = pOffset;
		int tLength = pLength;
		
		// Offset gut?
		if (tString.length()<tOffset)
			return new String("");
		// Laenge OK?
		if (tString.length()<tOffset+tLength)
			return tString.substring(tOffset,tString.length()).trim();
		// sooooo Jetz kommts aber
		return tString.substring(tOffset,tOffset+tLength).trim();
	}

	/**
	 * Holt den String, der über pStart (erstes Vorkommen) bzw. pStop (letztes Vorkommen) begrenzt wird.
	 * Fehlt eine Begrenzung, wird ab Anfang bzw. bis zum Ende genommen.
	 * 
	 * z.B. FUtil.getDelimitString("Das Ende der Welt ...","Das ","der") 
	 * ergibt "Ende "
	 * 
	 * @param pString String der geprüft werden soll
	 * @param pStart String, der als Startzeichenfolge gilt
	 * @param pStop String, der als Endzeichenfolge gilt
	 * @return String, der sich zwischen pStart und pStop befindet
	 */
	public static final String getDelimitString(String pString, String pStart, String pStop) {
		
		// The start is the first pStart and the end is the last pStop: ("[a][b]","[","]") gives
		// "a][b". A null or absent delimiter means the string's own start or end. If pStop ends
		// before pStart, substring throws.
		int tStart = pStart!=null && pString.contains(pStart) ? pString.indexOf(pStart)+pStart.length() : 0;
		int tStop = pStop!=null && pString.contains(pStop) ? pString.lastIndexOf(pStop) : pString.length();
				
		return pString.substring(tStart, tStop);
	}

	/**
	 * Holt das aktuelle Datum in der RFC1123-Schreibweise
	 * @return das formatierte Datum
	 */
	public static final String getCurrDateInRFC1123() {
		return getDateInRFC1123(Calendar.getInstance());
	}
	
	/**
	 * Liefert die Zeit pDate im Format pFormat (englische Locale, GMT) zurück
	 */
	public static final String getDate(String pFormat,long pDate) {
		Calendar tCalendar = Calendar.getInstance();
		tCalendar.setTimeInMillis(pDate);
		
		// A new SimpleDateFormat per call keeps concurrent callers from sharing one. Both
		// overloads format in GMT whatever the default zone is.
		SimpleDateFormat tRFC1123 = new SimpleDateFormat(pFormat, Locale.ENGLISH);
		tRFC1123.setTimeZone(TimeZone.getTimeZone("GMT"));
		return tRFC1123.format(tCalendar.getTime());
	}
	
	/**
	 * Liefert die aktuelle Zeit im Format pFormat (englische Locale) zurück
	 */
	public static final String getDate(String pFormat) {
		Calendar tCalendar = Calendar.getInstance();
		SimpleDateFormat tRFC1123 = new SimpleDateFormat(pFormat, Locale.ENGLISH);
		tRFC1123.setTimeZone(TimeZone.getTimeZone("GMT"));
		return tRFC1123.format(tCalendar.getTime());
	}
	
	/**
	 * Formatiert ein Datum in der RFC1123-Schreibweise (z.B.) Mon, 25 Nov 2002 10:49:00 GMT)
	 * @param pCalendar Datum, was formatiert werden soll
	 * @return String mit selbigem
	 */
	public static final String getDateInRFC1123(Calendar pCalendar) {
		Calendar tCalendar = pCalendar;
		// Only the calendar's instant is used; the zone is forced to GMT, so "z" prints "GMT",
		// e.g. "Mon, 25 Nov 2002 10:49:00 GMT".
		SimpleDateFormat tRFC1123 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
		tRFC1123.setTimeZone(TimeZone.getTimeZone("GMT"));
		return tRFC1123.format(tCalendar.getTime());
	}	

	/**
	 * Formatiert ein Datum in der RFC1123-Schreibweise (z.B.) Mon, 25 Nov 2002 10:49:00 GMT)
	 * @param pDate Datum, was formatiert werden soll
	 * @return String mit selbigem
	 */
	public static final String getDateInRFC1123(long pDate) {
		Calendar tNow = Calendar.getInstance(); 
		tNow.setTimeInMillis(pDate);
		return getDateInRFC1123(tNow);
	}	

	/**
	 * Formatiert ein Datum in der RFC1123-Schreibweise (z.B.) Mon, 25 Nov 2002 10:49:00 GMT)
	 * @param pDate Datum, was formatiert werden soll
	 * @return String mit selbigem
	 */
	public static final String getDateInRFC1123(Date pDate) {
		Calendar tNow = Calendar.getInstance(); 
		tNow.setTime(pDate);
		return getDateInRFC1123(tNow);
	}	

	/**
	 * Liefert ein Calendar-Objekt mit dem entsprecheden Time-Zone (UTC) und 
	 * aktuellem Datum und Zeit
	 * @return Aktuelles Calendar-Objekt
	 */
	public static final Calendar getCalendar() {
		Calendar tCalendar = Calendar.getInstance();
		// Changing the zone keeps the instant; the fields are recomputed in UTC.
		tCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		return tCalendar;
	}	
	
	/**
	 * Erzeugt ein Passwort (a-z,0-9,A-Z)
	 * @param pLen Länge des Passwortes
	 */
	public static final String generatePassword(int pLen) {
		byte[] tPass = new byte[pLen];
		int tChar;
		SecureRandom tRandom = new SecureRandom();
		
		for (int i=0; i<pLen; i++) {
			// suche so lange ein Zeichen, bis dieses einem von A-Z; a-z oder 0-9 entspricht
			do  {
				// nextInt(123) gives 0..122. Rejecting all but 48-57, 65-90 and 97-122 leaves each
				// of the 62 characters equally likely.
				tChar = tRandom.nextInt(123);   // alle Zeichen von 0 bis z umfassen
			} while (!((tChar>47 && tChar<58) || (tChar>64 && tChar<91) || (tChar>96 && tChar<123)));		// nur bestimmte Zeichen akzeptieren
			
			// Zeichen speichern
			tPass[i] = (byte)(tChar&0xFF);
			
		}
		
		// The bytes are all ASCII, so the default charset decodes them unchanged in
		// ASCII-compatible charsets. pLen 0 gives "".
		return new String(tPass);
		
	}

	/**
	 * Prüft, ob pChild Kind von pParent oder Kind eins Kindes von pParent ist
	 * @param pParent Container, unter dem nach pChild gesucht werden soll
	 * @param pChild Container, nach dem gesucht werden soll
	 */
	public static final boolean isChildOf(Container pParent, Container pChild) {
		// bin ich selbst das gesuchte Kind?
		if (pParent.equals(pChild)) return true;

		// sonst die Komponenten durchsuchen
		Component[] tComponents = pParent.getComponents();
		// laufe durch alle Komponenten und suche nach Kindern
		for (Component tComponent : tComponents) {
			// Containers are searched recursively, and their own match is found by the recursive
			// call's first check. Other components are compared directly.
			if (tComponent instanceof Container) {
				// ok, die haben auch Kinder, also frag da mal nach...
				if (isChildOf((Container)tComponent, pChild)) return true;
			}
			else {
				// hat keine Kinder mehr...
				if (tComponent.equals(pChild)) return true;
			}
		}
		// auch das nicht... nicht mein Kind!
		return false;
	}
}
