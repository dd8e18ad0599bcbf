/*
 * Walks a fixed array of elements with a cursor that moves both ways, and also allows access by
 * index. next returns the element at the cursor and then advances, while previous steps back first
 * and then returns, so previous right after next returns that same element again. Moves or lookups
 * out of range return null instead of throwing.
 */
package de.jallefen.xml;

public class FXmlIterator {

    // *************************************************************************
    // attributes
    // *************************************************************************

    private IXmlElement[] mElementList = null;

    /**
     * Index of the element next will return, from 0 up to the array length.
     */
    private int mPosition = 0;

    // *************************************************************************
    // constructors
    // *************************************************************************

    public FXmlIterator(IXmlElement[] pElements) {
        // The array is kept as given, not copied, so later changes to it show through; a null
        // array makes every method fail.
        mElementList = pElements;
    }

    // *************************************************************************
    // public methods
    // *************************************************************************

    public IXmlElement first() {
        // first and last neither read nor move the cursor.
        if (mElementList.length > 0) {
            return mElementList[0];
        }
        return null;
    }

    public IXmlElement last() {
        if (mElementList.length > 0) {
            return mElementList[mElementList.length - 1];
        }
        return null;
    }

    public boolean hasPrevious() {
        return (mPosition > 0);
    }

    public IXmlElement previous() {
        if (mPosition > 0) {
            return mElementList[--mPosition];
        }
        return null;
    }

    public boolean hasNext() {
        return (mPosition < mElementList.length);
    }

    public IXmlElement next() {
        if (mPosition < mElementList.length) {
            return mElementList[mPosition++];
        }
        return null;
    }

    public IXmlElement getElement(int pIndex) {
        // With three elements, index 3 or -1 yields null.
        if ((pIndex > -1) && (pIndex < mElementList.length)) {
            return mElementList[pIndex];
        }
        return null;
    }

    public int getSize() {
        return mElementList.length;
    }

}
