/*
 * Holds one phonebook record: an index, a number and a text. PhonebookCommand fills the
 * package-visible fields through the no-argument constructor while parsing each AT+CPBR reply
 * line.
 */
package de.jallefen.object.modem;

/**
 * Instances of this class represent a single entry from the phonebook.
 */
public class PhonebookEntry
{
	
	
	int index;
	String number, text;
	
	
	public PhonebookEntry(int index, String number, String text)
	{
		this.index = index;
		this.number = number;
		this.text = text;
	}
	
	
	PhonebookEntry()
	{
	}
	
	
	public int getIndex()
	{
		return index;
	}
	
	
	public String getNumber()
	{
		return number;
	}
	
	
	public String getText()
	{
		return text;
	}
	
	
	@Override
	public String toString()
	{
		// A null number or text prints as null inside the quotes.
		return index + ": \"" + number + "\" \"" + text + "\"";
	}
	
	
}
