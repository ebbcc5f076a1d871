/*
 * Holds the aggregate statistics of one event type: record count, minimum, maximum and average
 * uptime seconds, a standard deviation, and the seconds-since-1970 timestamp of the earliest
 * record. getAggregatesForEventType builds it without a deviation, which stays 0 until
 * setStdDevValue supplies one.
 */
package de.garsarex.bootanduptime.data;

import de.garsarex.bootanduptime.auxi.DateTimeUtil;

public class EventAggregatesWrapper {


	// attributes
	int _numRecords = 0;

	int _maxValue = 0;
	
	int _minValue = 0;
	
	int _avgValue = 0;

	int _stdDev = 0;

    long _dateOfFirstRecord = 0;


	// constructors
	public EventAggregatesWrapper(int numRecords, int maxValue,
			       int minValue, int avgValue,
    		       long dateOfFirstRecord
    ) {
		this._numRecords = numRecords;
		this._maxValue = maxValue;
		this._minValue = minValue;
		this._avgValue = avgValue;
		_stdDev = 0;
		_dateOfFirstRecord = dateOfFirstRecord;
	}


	/**
	 * Delegates to the five-argument constructor, which sets the deviation to 0, and then
	 * overwrites it.
	 */
	public EventAggregatesWrapper(int numRecords, int maxValue,
 			       int minValue, int avgValue,
		           int stdDev,
 		           long dateOfFirstRecord
	) {
		this(numRecords, maxValue, minValue, avgValue, dateOfFirstRecord);

		this._stdDev = stdDev;
	}


	// methods
	public int getNumRecords() {
		return _numRecords;
	}


	public int getMaxValue() {
		return _maxValue;
	}


	public int getMinValue() {
		return _minValue;
	}


	public int getAvgValue() {
		return _avgValue;
	}


	public void setStdDevValue(int stdDev) {
		this._stdDev = stdDev;
	}


	public int getStdDevValue() {
		return _stdDev;
	}


	public long getDateOfFirstRecord() {
		return _dateOfFirstRecord;
	}


	/**
	 * returns a Boolean indicating whether this object as any records
	 */
	public boolean hasRecords() {
		return _numRecords > 0;
	}


	/**
	 * The timestamp is in seconds, which formatDate multiplies by 1000 before formatting it as
	 * day, month name and year.
	 */
	public String getDateOfFirstRecordAsString() {
		return DateTimeUtil.formatDate(_dateOfFirstRecord);
	}

    /**
     * Spread between the extremes; for example, max 45 and min 30 give 15.
     */
    public int getDiff() {
    	return _maxValue - _minValue;
    }

}
