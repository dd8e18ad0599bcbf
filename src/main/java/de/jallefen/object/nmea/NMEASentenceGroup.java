/*
 * Holds the values gathered from a group of NMEA sentences (position, motion, fix quality,
 * satellite and dilution data) together with the sentences themselves. Fields are package-private
 * with no setters, so only code in this package can fill them. Boxed types let each value be null.
 * The getters hand out copies of the date and arrays so callers cannot change the stored ones, and
 * clone reuses those getters for a deeper copy.
 */
package de.jallefen.object.nmea;

import java.util.ArrayList;
import java.util.Date;

public class NMEASentenceGroup implements Cloneable {

	Date date;
	Double latitude, longitude, altitude;
	String altitudeUnits;
	Double speed, speedKph;
	Double heading, headingMagnetic, magneticVariation;
	Boolean valid;
	Integer quality;
	Double geoidalSeparation;
	String geoidalUnits;
	Double ageDGPS;
	Integer referenceStationDGPS;
	Boolean automatic;
	Integer fix;
	Integer satellitesInUseCount;
	int[]satellitesInUse;
	SatelliteInformation[] satellites;
	Double positionDOP, horizontalDOP, verticalDOP;
	ArrayList<NMEASentence> sentenceList = new ArrayList<NMEASentence>();

	/**
	 * super.clone copies the fields shallowly. The date and arrays are then replaced by copies,
	 * and the list by a new list, but the SatelliteInformation and NMEASentence objects inside
	 * stay shared with the original.
	 */
	@Override
	public Object clone() {
		NMEASentenceGroup copy;
		try {
			copy = (NMEASentenceGroup) super.clone();
		} catch (CloneNotSupportedException e) {
			IllegalStateException ise = new IllegalStateException(
					e.toString());
			ise.initCause(e);
			throw ise;
		}
		copy.date = getDate();
		copy.satellitesInUse = getSatellitesInUse();
		copy.satellites = getSatellites();
		copy.sentenceList = (ArrayList<NMEASentence>) sentenceList.clone();
		return copy;
	}

	public Date getDate() {
		// A null date stays null; otherwise the caller gets its own copy.
		return(date==null)?null:(Date)date.clone();
	}
	public Double getLatitude() {
		return latitude;
	}
	public Double getLongitude() {
		return longitude;
	}
	public Double getAltitude() {
		return altitude;
	}
	public String getAltitudeUnits() {
		return altitudeUnits;
	}
	public Double getSpeed() {
		return speed;
	}
	public Double getSpeedKph() {
		return speedKph;
	}
	public Double getHeading() {
		return heading;
	}
	public Double getHeadingMagnetic() {
		return headingMagnetic;
	}
	public Double getMagneticVariation() {
		return magneticVariation;
	}
	public Boolean getValid() {
		return valid;
	}
	public Integer getQuality() {
		return quality;
	}
	public Double getGeoidalSeparation() {
		return geoidalSeparation;
	}
	public String getGeoidalUnits() {
		return geoidalUnits;
	}
	public Double getAgeDGPS() {
		return ageDGPS;
	}
	public Integer getReferenceStationDGPS() {
		return referenceStationDGPS;
	}
	public Boolean getAutomatic() {
		return automatic;
	}
	public Integer getFix() {
		return fix;
	}
	public Integer getSatellitesInUseCount() {
		return satellitesInUseCount;
	}
	public int[] getSatellitesInUse() {
		// The array is copied shallowly; a null array stays null.
		return (satellitesInUse==null)?null:satellitesInUse.clone();
	}
	public SatelliteInformation[] getSatellites() {
		return (satellites==null)?null:satellites.clone();
	}
	public Double getPositionDOP() {
		return positionDOP;
	}
	public Double getHorizontalDOP() {
		return horizontalDOP;
	}
	public Double getVerticalDOP() {
		return verticalDOP;
	}
	/**
	 * Builds a new array on each call, sized to the list, so changing it leaves the group
	 * unchanged.
	 */
	public NMEASentence[] getNMEASentences() {
		return sentenceList.toArray(new NMEASentence[sentenceList.size()]);
	}
}
