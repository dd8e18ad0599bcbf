/*
 * Orders strings in natural order by cutting each into alternating runs of digits and non-digits
 * and comparing the runs pair by pair. Two digit runs compare by numeric value through BigInteger,
 * and any other pair compares as text with String.compareTo. The first unequal pair decides, so
 * "file9" sorts before "file10" because 9 < 10. If every pair matches, the length still left in
 * each string decides.
 */
package de.jallefen.util.compare;

import java.math.BigInteger;
import java.util.Comparator;

public class FAlphaNumericComparator implements Comparator<String>
{
   /**
    * Only ASCII 0 to 9 count as digits here; any other character is treated as text.
    */
   private char[] mNumbers = {'1','2','3','4','5','6','7','8','9','0'};

   @Override
   public int compare(String pString1, String pString2)
   {
      int tThisMarker      = 0;
      BigInteger tThisNumericChunk = null;
      String tThisChunk    = new String();
      int tThatMarker      = 0;
      BigInteger tThatNumericChunk = null;
      String tThatChunk    = new String();
      int tResult          = 0;

      while ((tThisMarker < pString1.length()) && (tThatMarker < pString2.length()))
      {
         char thisCh = pString1.charAt(tThisMarker);
         char thatCh = pString2.charAt(tThatMarker);
         tThisChunk = "";
         tThatChunk = "";

         // Each inner loop extends its chunk while inChunk accepts the next character, leaving the
         // marker on the first character of the following chunk.
         while (tThisMarker < pString1.length() && inChunk(thisCh, tThisChunk))
         {
            tThisChunk = tThisChunk + thisCh;
            tThisMarker++;

            if (tThisMarker < pString1.length())
            {
               thisCh = pString1.charAt(tThisMarker);
            }
         }

         while (tThatMarker < pString2.length() && inChunk(thatCh, tThatChunk))
         {
            tThatChunk = tThatChunk + thatCh;
            tThatMarker++;

            if (tThatMarker < pString2.length())
            {
               thatCh = pString2.charAt(tThatMarker);
            }
         }

         // A chunk is never empty here, because the outer loop guarantees a character and inChunk
         // accepts any character into an empty chunk.
         boolean thisChunkType = isIn(tThisChunk.charAt(0), mNumbers);
         boolean thatChunkType = isIn(tThatChunk.charAt(0), mNumbers);
         tResult = 0;

         if (thisChunkType == true && thatChunkType == true)
         {
            tThisNumericChunk = new BigInteger(tThisChunk);
            tThatNumericChunk = new BigInteger(tThatChunk);

            // Leading zeros vanish in BigInteger, so "01" and "1" count as equal and comparison
            // moves on.
            if (tThisNumericChunk.compareTo(tThatNumericChunk) < 0) tResult = -1;
            if (tThisNumericChunk.compareTo(tThatNumericChunk) > 0) tResult = 1;
         }
         else
         {
            // Mixed chunks fall back to character codes, so "1x" sorts before "ax" because '1' is
            // lower than 'a'.
            tResult = tThisChunk.compareTo(tThatChunk);
         }

         if (tResult != 0) return tResult;
      }
      // Runs when one string is used up; for "ab" against "ab1" this is (2-2)-(3-2) = -1, so the
      // shorter string comes first.
      return (pString1.length() - tThisMarker) - (pString2.length() - tThatMarker);
   }

   /**
    * The first character of the chunk fixes its type, and a character joins only if its digit-ness
    * matches that type.
    */
   private boolean inChunk(char pCh, String pString)
   {
      if (pString.length() == 0) return true;
      char s0 = pString.charAt(0);
      boolean tChunkType = false;
      if (isIn(s0, mNumbers)) tChunkType = true;
      if ((tChunkType == false) && (isIn(pCh, mNumbers) == true)) return false;
      if (tChunkType && (isIn(pCh, mNumbers) == false)) return false;
      return true;
   }

   private boolean isIn(char pCh, char [] pChars)
   {
      for (int i = 0; i < pChars.length; i++)
      if (pCh == pChars[i]) return true;
      return false;
   }
}
