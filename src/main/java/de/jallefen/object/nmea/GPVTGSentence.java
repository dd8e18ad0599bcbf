/*
 * Holds one VTG sentence: the raw line through setLine, true and magnetic course, and speed in
 * knots and in km/h, each stored as passed; neither speed is worked out from the other.
 */
package de.jallefen.object.nmea;

public class GPVTGSentence extends NMEASentence {
	double courseTrue;
	double courseMagnetic;
	double speedKnots;
	double speedKph;

	public GPVTGSentence(
			String line,
			double courseTrue,
			double courseMagnetic,
			double speedKnots,
			double speedKph) {
		setLine(line);
		this.courseTrue = courseTrue;
		this.courseMagnetic = courseMagnetic;
		this.speedKnots = speedKnots;
		this.speedKph = speedKph;
	}

	public double getCourseTrue() {
		return courseTrue;
	}

	public double getCourseMagnetic() {
		return courseMagnetic;
	}

	public double getSpeedKnots() {
		return speedKnots;
	}

	public double getSpeedKph() {
		return speedKph;
	}
}
