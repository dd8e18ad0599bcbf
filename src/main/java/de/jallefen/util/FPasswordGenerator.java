package de.jallefen.util;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Utility class for generating passwords of different character types.
 */
public class FPasswordGenerator {

    public static enum EContent {

        DIGIT_0(1, '0'), DIGITS_1TO9(9, '1'), LOWERCASE_LETTERS(26, 'a'), UPPERCASE_LETTERS(26, 'A');

        private int mSize = 0;
        private int mCharBase = 0;

        EContent(int pSize, int pCharBase) {
            this.mSize = pSize;
            this.mCharBase = pCharBase;
        }

        public int getSize() {
            return mSize;
        }

        public int getCharBase() {
            return mCharBase;
        }

    }

    private static final Random RANDOM = new SecureRandom();

    /**
     * Generate a password where character set is 0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ
     * 
     * @param pLength the character length 
     * @return password string
     */
    public static String generate(int pLength) {
        StringBuilder tPasswdBuilder = new StringBuilder();
        for (int i = 0; i < pLength; i++) {
            int tChar = RANDOM.nextInt(62);
            if (tChar < 10) {
                tPasswdBuilder.append((char) (tChar + 48));
            } else if (tChar < 36) {
                tPasswdBuilder.append((char) (tChar + 55));
            } else {
                tPasswdBuilder.append((char) (tChar + 61));
            }
        }
        return tPasswdBuilder.toString();
    }

    /**
     * Generate a password ranging on the character set defined by the given EContent filter for every character.
     * 
     * @param pLength the character length of the password
     * @param pContents the character sets of the password
     * @return password string
     */
    public static String generate(int pLength, EContent... pContents) {
        StringBuilder tPassword = new StringBuilder();
        int tSize = 0;
        for (EContent tContent : pContents) {
            tSize += tContent.getSize();
        }

        for (int i = 0; i < pLength; i++) {
            int tChar = RANDOM.nextInt(tSize);
            int tBase = 0;
            loop1: for (EContent tContent : pContents) {
                if (tChar < tBase + tContent.getSize()) {
                    tPassword.append((char) (tContent.getCharBase() + tChar - tBase));
                    break loop1;
                }
                tBase += tContent.getSize();
            }
        }
        return tPassword.toString();
    }

}
