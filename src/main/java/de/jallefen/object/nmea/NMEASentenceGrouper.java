package de.jallefen.object.nmea;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * A NMEASentenceGrouper groups received NMEA sentences into NMEASentenceGroups.
 *
 * A NMEASentenceGrouper uses lines read from a NMEADevice to create
 * NMEASentenceGroup objects. The received NMEASentences each contain some
 * kind of information which forms only part of the total NMEA Standard. In
 * various situations, multiple sentences contain related data. Grouping the
 * sentences together and combining the data makes it easier to utilize
 * contained information.
 *
 * @see de.jallefen.object.nmea.NMEASentenceGroup
 * @see de.jallefen.object.nmea.NMEASentence
 * @see de.jallefen.object.nmea.NMEADevice
 */
public class NMEASentenceGrouper {

    /**
     * The handler keeps a reference to this grouper while it is still being built. Callbacks only
     * arrive through device.handleInput in addLine, so they never reach a half-built grouper.
     */
    private final SentenceHandler handler = new SentenceHandler(this);
    private NMEASentenceGroup group;
    private NMEADevice device = new NMEADevice();

    private GPGGAManager managerGPGGA = new GPGGAManager();
    private GPGLLManager managerGPGLL = new GPGLLManager();
    private GPGSAManager managerGPGSA = new GPGSAManager();
    private GPGSVManager managerGPGSV = new GPGSVManager();
    private GPRMCManager managerGPRMC = new GPRMCManager();
    private GPVTGManager managerGPVTG = new GPVTGManager();
    private GPIOPManager managerGPIOP = new GPIOPManager();
    private GPGSMManager managerGPGSM = new GPGSMManager();

    
    /**
     * Create a new NMEASentenceGrouper, and begin a new NMEASentenceGroup.
     */
    public NMEASentenceGrouper() {
        group=new NMEASentenceGroup();
        managerGPGGA.setHandler(handler);
        managerGPGLL.setHandler(handler);
        managerGPGSA.setHandler(handler);
        managerGPGSV.setHandler(handler);
        managerGPRMC.setHandler(handler);
        managerGPVTG.setHandler(handler);
        managerGPIOP.setHandler(handler);
        // The GSM manager takes a separate handler for each GSM sentence kind, and the single
        // SentenceHandler serves all three.
        managerGPGSM.setModemHandler(handler);
        managerGPGSM.setSMSHandler(handler);
        managerGPGSM.setCallHandler(handler);

        device.addHandler(managerGPGGA);
        device.addHandler(managerGPGLL);
        device.addHandler(managerGPGSA);
        device.addHandler(managerGPGSV);
        device.addHandler(managerGPRMC);
        device.addHandler(managerGPVTG);
        device.addHandler(managerGPIOP);
        device.addHandler(managerGPGSM);
        // The same handler also receives every raw line as an NMEAInputHandler, and it is
        // registered after all the managers.
        device.addHandlerLast(handler);        
    }    


    /**
     * Add a single line of NMEA output to the current group.
     *
     * When enough content has been added to the current group, it ends and a
     * new group begins. This is invisible to the caller, so they must always
     * check the currently active group. When this method returns, it always
     * returns the current group at the time of return.
     *
     * Unrecognized sentences are not ignored. They are added to the group, but
     * it is up to the caller to deal with them.
     *
     * @param b The line to add.
     * @return The currently active group. If the active group has completed,
     * this is a new group.
     */    
    public NMEASentenceGroup addLine(byte[] b) {
        // Handling the line may call back into useNMEAInput or a receivedXXXX method, which can
        // replace group through newGroup. For that reason group is read only after handleInput
        // returns.
        device.handleInput(b);
        return group;
    }

    
    /**
     * Force a new group to be created, and return it.
     *
     * This new group is now the active group. This can be used when manually
     * adding to the active group with the setGroup method.
     *
     * @return The new NMEASentenceGroup
     */
    public NMEASentenceGroup newGroup() {
        // The previous group is dropped by the grouper, and callers still holding it get no
        // further sentences in it unless it is passed back to setGroup.
        group = new NMEASentenceGroup();
        return group;
    }    


    /**
     * Return the current NMEASentenceGroup contained in this grouper.
     *
     * The active group changes with time as additional sentences are added to
     * it. The active group changes automatically when new, differing sentences
     * are added.
     *
     * @return The currently active NMEASentenceGroup.
     */
    public NMEASentenceGroup getGroup() {
        return group;
    }


    /**
     * Set the current NMEASentenceGroup for this grouper.
     *
     * The active group changes with time as additional sentences are added to
     * it. The active group also changes automatically when new, differing
     * sentences are added. Sentences received afterwards are added to the
     * given group until a new group is started.
     *
     * @param g The NMEASentenceGroup to set as active.
     */
    public void setGroup(NMEASentenceGroup g) {
        // No copy is made, so later sentences modify g itself. g must not be null, because every
        // received sentence reads its fields and list.
        group = g;
    }
        

    // Called for every input line. Lines whose checksum status is not CHECKSUM_ERROR are
    // recorded in the active group as UnrecognizedSentences. The input is
    // always accepted.
    private boolean useNMEAInput(NMEAInput s) {
        // A line with a checksum error is left out of the group but is still reported as accepted.
        if(s.getChecksumStatus() == NMEADevice.CHECKSUM_ERROR) {
            return true;
        }
        UnrecognizedSentence us = new UnrecognizedSentence(s.getOriginal(),
                                                           s.getSentence());
        group.sentenceList.add(us);
        return true;
    }


    // The receivedXXXX routines are responsible for adding the passed sentence
    // to the active group. The logic is simple: If the active group contains no
    // sentences, of the same type which is being received, simply add the new
    // sentence a the appropriate fields of the active group. The test is, in
    // most cases, whether or not the sentence is already in the active group. If
    // the sentence is already in the group, or is otherwise incompatible with
    // the active group, a new group is created with the existing routines.
    
    private void receivedGPGGA(GPGGASentence ns) {
        // A group holds at most one GGA sentence, so a second one always starts a new group, even
        // when all its values match.
        boolean duplicate = false;
        for (NMEASentence s : group.sentenceList) {
            if ( s instanceof GPGGASentence ) {
                duplicate = true;
                break;
            }
        }
        // Every field this sentence shares with the group must equal the stored value, and a field
        // still null in the group matches anything. For example, a group holding latitude 52.5
        // from an RMC refuses a GGA with latitude 52.50001.
        if ( duplicate ||
             !compatible(ns.getTime(), group.date) ||
             !compatible(ns.getLatitude(), group.latitude) ||
             !compatible(ns.getLongitude(), group.longitude) ||
             !compatible(ns.getQuality(), group.quality) ||
             !compatible(ns.getSatellitesInUseCount(), group.satellitesInUseCount) ||
             !compatible(ns.getHorizontalDOP(), group.horizontalDOP) ||
             !compatible(ns.getAltitude(), group.altitude) ||
             !compatible(ns.getAltitudeUnits(), group.altitudeUnits) ||
             !compatible(ns.getGeoidalSeparation(), group.geoidalSeparation) ||
             !compatible(ns.getGeoidalUnits(), group.geoidalUnits) ||
             !compatible(ns.getAgeDGPS(), group.ageDGPS) ||
             !compatible(ns.getReferenceStationDGPS(), group.referenceStationDGPS) ) {
            newGroup();
        }
        // Only null fields are filled. A field that is already set passed the check above and so
        // holds the same value, except date, where only the time of day may have matched.
        if ( group.date == null ) {
            group.date = ns.getTime();
        }
        if ( group.latitude == null ) {
            group.latitude = new Double(ns.getLatitude());
        }
        if ( group.longitude == null ) {
            group.longitude = new Double(ns.getLongitude());
        }
        if ( group.quality == null ) {
            group.quality = new Integer(ns.getQuality());
        }
        if ( group.satellitesInUseCount == null ) {
            group.satellitesInUseCount = new Integer(ns.getSatellitesInUseCount());
        }
        if ( group.horizontalDOP == null ) {
            group.horizontalDOP = new Double(ns.getHorizontalDOP());
        }
        if ( group.altitude == null ) {
            group.altitude = new Double(ns.getAltitude());
        }
        if ( group.altitudeUnits == null ) {
            group.altitudeUnits = ns.getAltitudeUnits();
        }
        if ( group.geoidalSeparation == null ) {
            group.geoidalSeparation = new Double(ns.getGeoidalSeparation());
        }
        if ( group.geoidalUnits == null ) {
            group.geoidalUnits = ns.getGeoidalUnits();
        }
        if ( group.ageDGPS == null ) {
            group.ageDGPS = new Double(ns.getAgeDGPS());
        }
        if ( group.referenceStationDGPS == null ) {
            group.referenceStationDGPS = new Integer(ns.getReferenceStationDGPS());
        }
        group.sentenceList.add(ns);
    }
    

    private void receivedGPGLL(GPGLLSentence ns) {
        // This follows the same rules as GGA: one GLL per group, shared fields must agree, and
        // empty fields are filled.
        boolean duplicate = false;
        for (NMEASentence s : group.sentenceList) {
            if ( s instanceof GPGLLSentence ) {
                duplicate = true;
                break;
            }
        }
        if ( duplicate ||
             !compatible(ns.getLatitude(), group.latitude) ||
             !compatible(ns.getLongitude(), group.longitude) ||
             !compatible(ns.getTime(), group.date) ||
             !compatible(ns.getValid(), group.valid) ) {
            newGroup();
        }
        if ( group.latitude == null ) {
            group.latitude = new Double(ns.getLatitude());
        }
        if ( group.longitude == null ) {
            group.longitude = new Double(ns.getLongitude());
        }
        if ( group.date == null ) {
            group.date = ns.getTime();
        }
        if ( group.valid == null ) {
            group.valid = ns.getValid();
        }
        group.sentenceList.add(ns);
    }
    

    private void receivedGPGSA(GPGSASentence ns) {
        boolean duplicate = false;
        for (NMEASentence s : group.sentenceList) {
            if ( s instanceof GPGSASentence ) {
                duplicate = true;
                break;
            }
        }
        // satellitesInUseCount may come from a GGA. A GSA whose list has a different length then
        // forces a new group, e.g. a stored count of 5 against a list of 6 PRNs, even when no list
        // is stored yet.
        if ( duplicate ||
             !compatible(ns.getAutomatic(), group.automatic) ||
             !compatible(ns.getFix(), group.fix) ||
             !compatible(ns.getSatellitesInUse(), group.satellitesInUse, group.satellitesInUseCount) ||
             !compatible(ns.getPositionDOP(), group.positionDOP) ||
             !compatible(ns.getHorizontalDOP(), group.horizontalDOP) ||
             !compatible(ns.getVerticalDOP(), group.verticalDOP) ) {
            newGroup();
        }
        if ( group.automatic == null ) {
            group.automatic = ns.getAutomatic();
        }
        if ( group.fix == null ) {
            group.fix = new Integer(ns.getFix());
        }
        if ( group.satellitesInUse == null ) {
            group.satellitesInUse = ns.getSatellitesInUse();
        }
        if ( group.satellitesInUseCount == null ) {
            // This is set only when no GGA supplied a count. It then equals the length of the
            // stored list, e.g. 7 for seven PRNs.
            group.satellitesInUseCount = new Integer(group.satellitesInUse.length);
        }
        if ( group.positionDOP == null ) {
            group.positionDOP = new Double(ns.getPositionDOP());
        }
        if ( group.horizontalDOP == null ) {
            group.horizontalDOP = new Double(ns.getHorizontalDOP());
        }
        if ( group.verticalDOP == null ) {
            group.verticalDOP = new Double(ns.getVerticalDOP());
        }
        group.sentenceList.add(ns);
    }


    private void receivedGPGSV(GPGSVSentence ns) {
        boolean duplicate = false;
        for (NMEASentence s : group.sentenceList) {
            if ( s instanceof GPGSVSentence ) {
                duplicate = true;
                break;
            }
        }
        // The whole satellite list must match element by element, and a group holds at most one
        // GSV sentence.
        if ( duplicate ||
             !compatible(ns.getSatellites(), group.satellites) ) {
            newGroup();
        }
        if ( group.satellites == null ) {
            group.satellites = ns.getSatellites();
        }
        group.sentenceList.add(ns);
    }


    private void receivedGPRMC(GPRMCSentence ns) {
        boolean duplicate = false;
        for (NMEASentence s : group.sentenceList) {
            if ( s instanceof GPRMCSentence ) {
                duplicate = true;
                break;
            }
        }
        // The date check passes when the stored date lies in 1970 and the times of day agree. The
        // unconditional assignment below then replaces that stored date with this sentence's date.
        if ( duplicate ||
             !compatible(ns.getDate(), group.date) ||
             !compatible(ns.getValid(), group.valid) ||
             !compatible(ns.getLatitude(), group.latitude) ||
             !compatible(ns.getLongitude(), group.longitude) ||
             !compatible(ns.getSpeed(), group.speed) ||
             !compatible(ns.getHeading(), group.heading) ||
             !compatible(ns.getMagneticVariation(), group.magneticVariation) ) {
            newGroup();
        }
        // The date from this sentence always overwrites the group's date.
        group.date = ns.getDate();
        if ( group.valid == null ) {
            group.valid = ns.getValid();
        }
        if ( group.latitude == null ) {
            group.latitude = new Double(ns.getLatitude());
        }
        if ( group.longitude == null ) {
            group.longitude = new Double(ns.getLongitude());
        }
        if ( group.speed == null ) {
            group.speed = new Double(ns.getSpeed());
        }
        if ( group.heading == null ) {
            group.heading = new Double(ns.getHeading());
        }
        if ( group.magneticVariation == null ) {
            group.magneticVariation = new Double(ns.getMagneticVariation());
        }
        group.sentenceList.add(ns);
    }


    private void receivedGPVTG(GPVTGSentence ns) {
        boolean duplicate = false;
        for (NMEASentence s : group.sentenceList) {
            if ( s instanceof GPVTGSentence ) {
                duplicate = true;
                break;
            }
        }
        // The true course is compared with the heading and the knots value with the speed that an
        // RMC may already have stored, so VTG and RMC values must agree exactly to share a group.
        if ( duplicate ||
             !compatible(ns.getCourseTrue(), group.heading) ||
             !compatible(ns.getCourseMagnetic(), group.headingMagnetic) ||
             !compatible(ns.getSpeedKnots(), group.speed) ||
             !compatible(ns.getSpeedKph(), group.speedKph) ) {
            newGroup();
        }
        if ( group.heading == null ) {
            group.heading = new Double(ns.getCourseTrue());
        }
        if ( group.headingMagnetic == null ) {
            group.headingMagnetic = new Double(ns.getCourseMagnetic());
        }
        if ( group.speed == null ) {
            group.speed = new Double(ns.getSpeedKnots());
        }
        if ( group.speedKph == null ) {
            group.speedKph = new Double(ns.getSpeedKph());
        }
        group.sentenceList.add(ns);
    }


    private void receivedGPIOP(GPIOPSentence ns) {
        boolean duplicate = false;
        for (NMEASentence s : group.sentenceList) {
            if ( s instanceof GPIOPSentence ) {
                duplicate = true;
                break;
            }
        }
        // No fields are merged from this sentence, so only a repeat of the same sentence type
        // starts a new group. The three GSM methods below follow the same rule.
        if ( duplicate ) {
            newGroup();
        }
        group.sentenceList.add(ns);
    }


    private void receivedGPGSMModem(GPGSMModemSentence ns) {
        boolean duplicate = false;
        for (NMEASentence s : group.sentenceList) {
            if ( s instanceof GPGSMModemSentence ) {
                duplicate = true;
                break;
            }
        }
        if ( duplicate ) {
            newGroup();
        }
        group.sentenceList.add(ns);
    }


    private void receivedGPGSMSMS(GPGSMSMSSentence ns) {
        boolean duplicate = false;
        for (NMEASentence s : group.sentenceList) {
            if ( s instanceof GPGSMSMSSentence ) {
                duplicate = true;
                break;
            }
        }
        if ( duplicate ) {
            newGroup();
        }
        group.sentenceList.add(ns);
    }


    private void receivedGPGSMCall(GPGSMCallSentence ns) {
        boolean duplicate = false;
        for (NMEASentence s : group.sentenceList) {
            if ( s instanceof GPGSMCallSentence ) {
                duplicate = true;
                break;
            }
        }
        if ( duplicate ) {
            newGroup();
        }
        group.sentenceList.add(ns);
    }


    // The following routines are all used to determine if the new group can be
    // added to the current group or if a new group is required.

    // Compare an int value to an Integer value for compatibility, in terms of
    // ability to put in same group.
    private static boolean compatible(int _new, Integer old) {
        // A null stored value means the field is still unset, so any value is accepted.
        return ((old == null) || (old.intValue() == _new));
    }


    // Compare a double value to a Double value for compatibility, in terms of
    // ability to put in same group.
    private static boolean compatible(double _new, Double old) {
        // This is exact equality with no tolerance. A stored NaN never matches, not even another
        // NaN, so any later sentence carrying this field starts a new group.
        return ((old == null) || (old.doubleValue() == _new));
    }


    // Compare a boolean value to a Boolean value for compatibility, in terms of
    // ability to put in same group.
    private static boolean compatible(boolean _new, Boolean old) {
        return ((old == null) || (old.booleanValue() == _new));
    }
   

    // Compare a String value to a String value for compatibility, in terms of
    // ability to put in same group.
    private static boolean compatible(String _new, String old) {
        // A null new value is incompatible with a stored string, because equals(null) is false.
        return ((old == null) || old.equals(_new));
    }


    // Compare a Date value to a Date value for compatibility, in terms of
    // ability to put in same group.
    // The times of day (in GMT) must match down to the millisecond. If both
    // dates lie after 1970, year, month and day must match as well.
    private static boolean compatible(Date _new, Date old) {
        if ( (_new != null) && (old != null) ) {
            // GMT is fixed so that the fields do not depend on the default time zone. For example,
            // 12:00:00.000 GMT on 2010-05-03 matches 12:00:00.000 GMT on 1970-01-01.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"));
            cal.setTime(_new);
            
            int nyear = cal.get(Calendar.YEAR);
            int nmonth = cal.get(Calendar.MONTH);
            int nday = cal.get(Calendar.DAY_OF_MONTH);
            int nhrs = cal.get(Calendar.HOUR_OF_DAY);
            int nmins = cal.get(Calendar.MINUTE);
            int nsecs = cal.get(Calendar.SECOND);
            int nms = cal.get(Calendar.MILLISECOND);

            cal.setTime(old);

            int ohrs = cal.get(Calendar.HOUR_OF_DAY);
            int omins = cal.get(Calendar.MINUTE);
            int osecs = cal.get(Calendar.SECOND);
            int oms = cal.get(Calendar.MILLISECOND);

            if ( nhrs == ohrs && nmins == omins && nsecs == osecs && nms == oms ) {
                // Crude method of determining if a year field exists. 1970
                // would be the year the epoch began.
                if ( (nyear > 1970) && (cal.get(Calendar.YEAR) > 1970) ) {
                    int oyear = cal.get(Calendar.YEAR);
                    int omonth = cal.get(Calendar.MONTH);
                    int oday = cal.get(Calendar.DAY_OF_MONTH);
                    // For example, 2010-05-03 12:00:00.000 against 2010-05-04 12:00:00.000 fails
                    // here.
                    return( (nyear == oyear) &&
                            (nmonth == omonth) &&
                            (nday == oday) );
                } else {
                    /* only the time of day is compared */
                    return true;
                }
            } else {
                return false;
            }
        }
        // If either date is null there is nothing to contradict, so the dates are compatible.
        return true;
    }


    // Compare two int arrays for compatibility; both must also match the
    // given count if it is known.
    private static boolean compatible(int[] _new, int[] old, Integer old_count) {
        // A known count applies to both arrays, and either one with another length is rejected
        // even when the other is null. For example, a count of 4 with a new array of 5 returns
        // false.
        if ( old_count != null ) {
            int count = old_count.intValue();
            if ( ((_new != null) && (_new.length != count))
                 || ((old != null) && (old.length != count)) ) {
                return false;
            }
        }
        // Once the count check has passed, a missing array cannot conflict.
        if ( (_new == null) || (old == null) ) {
            return true;
        }
        if ( _new.length != old.length ) {
            return false;
        }
        // Order matters, so {3, 7} and {7, 3} are incompatible.
        for (int i=0;i<_new.length;++i) {
            if ( _new[i] != old[i] ) {
                return false;
            }
        }
        return true;
    }


    // Compare two satellite lists element by element.
    private static boolean compatible(SatelliteInformation[] _new,
                                      SatelliteInformation[] old) {
        if ( (_new == null) || (old == null) ) {
            return true;
        }
        if ( _new.length != old.length ) {
            return false;
        }
        for (int i=0;i<_new.length;++i) {
            // Order matters here as well, and every element of both arrays must be non-null.
            if ( (_new[i].PRN != old[i].PRN) ||
                 (_new[i].elevation != old[i].elevation) ||
                 (_new[i].azimuth != old[i].azimuth) ||
                 (_new[i].SNR != old[i].SNR) ) {
                return false;
            }
        }
        return true;
    }


    /**
     * This class forwards the callbacks to the grouper's private methods, so the grouper itself
     * exposes none of the handler interfaces.
     */
    private static class SentenceHandler
            implements NMEAInputHandler, GPGGAHandler, GPGLLHandler,
                       GPGSAHandler, GPGSVHandler, GPRMCHandler, GPVTGHandler,
                       GPIOPHandler, GPGSMModemHandler, GPGSMSMSHandler,
                       GPGSMCallHandler {
        private final NMEASentenceGrouper grouper;
        public SentenceHandler(NMEASentenceGrouper grouper) {
            this.grouper = grouper;
        }
        @Override
        public boolean useNMEAInput(NMEAInput sentence) {
            return grouper.useNMEAInput(sentence);        
        }
        @Override
        public void receivedGPGGA(GPGGASentence sentence) {
            grouper.receivedGPGGA(sentence);
        }
        @Override
        public void receivedGPGLL(GPGLLSentence sentence) {
            grouper.receivedGPGLL(sentence);
        }
        @Override
        public void receivedGPGSA(GPGSASentence sentence) {
            grouper.receivedGPGSA(sentence);
        }
        @Override
        public void receivedGPGSV(GPGSVSentence sentence) {
            grouper.receivedGPGSV(sentence);
        }
        @Override
        public void receivedGPRMC(GPRMCSentence sentence) {
            grouper.receivedGPRMC(sentence);
        }
        @Override
        public void receivedGPVTG(GPVTGSentence sentence) {
            grouper.receivedGPVTG(sentence);
        }
        @Override
        public void receivedGPIOP(GPIOPSentence sentence) {
            grouper.receivedGPIOP(sentence);
        }
        @Override
        public void receivedGPGSMModem(GPGSMModemSentence sentence) {
            grouper.receivedGPGSMModem(sentence);
        }
        @Override
        public void receivedGPGSMSMS(GPGSMSMSSentence sentence) {
            grouper.receivedGPGSMSMS(sentence);
        }
        @Override
        public void receivedGPGSMCall(GPGSMCallSentence sentence) {
            grouper.receivedGPGSMCall(sentence);
        }
    }

}
