package com.quanora.cosmos.persistence.pojos;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class represents a time period
 * 
 *
 */
public class TimePeriod {
    
    private Date start;
    private String startIndet;
    private Date end;
    private String endIndet;
    
    /**
     * This is set only by the String constructor. The other constructors leave it null, and every
     * parsing step below is tied to that constructor.
     */
    private SimpleDateFormat gmlSdf;

    /**
     * Constructs a new instance of {@link TimePeriod}
     * 
     * @param start
     * @param startIndet
     * @param end
     * @param endIndet
     */
    public TimePeriod(String start, String startIndet, String end, String endIndet) {
        // The Z pattern expects a numeric offset, as in "...T10:00:00-0400". SimpleDateFormat is
        // not thread-safe, so each instance keeps its own.
        gmlSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        try {
            // DateFormat.parse(String) ignores trailing text after a valid prefix. A failed parse
            // leaves start null.
            this.start = gmlSdf.parse(start);
        } catch (ParseException pe) {
            // an unparseable start leaves the start unset
        }
        // The indeterminate value is stored whether or not the start parsed, so a period can carry
        // only an indeterminate start.
        this.startIndet = startIndet;
        
        try {
            // A failed parse leaves end null, independent of whether start parsed.
            this.end = gmlSdf.parse(end);
        } catch (ParseException pe) {
            // an unparseable end leaves the end unset
        }
        this.endIndet = endIndet;
    }
    
    /**
     * Constructs a new instance of {@link TimePeriod}
     * 
     * @param start
     * @param end
     */
    public TimePeriod(Date start, Date end) {
        this.start = start;
        this.end = end;
    }
    
    public TimePeriod() {
    }

    /**
     * Gets the end time
     * 
     * @return the end
     */
    public Date getEnd() {
        return end;
    }

    /**
     * Gets the end indeterminate time
     * 
     * @return the end indeterminate
     */
    public String getEndIndet() {
        return endIndet;
    }

    /**
     * Gets the start time
     * 
     * @return the start
     */
    public Date getStart() {
        return start;
    }

    /**
     * Gets the start indeterminate time
     * 
     * @return the start indeterminate
     */
    public String getStartIndet() {
        return startIndet;
    }

    /**
     * Sets the end time
     * 
     * @param end the end to set
     */
    public void setEnd(Date end) {
        this.end = end;
    }

    /**
     * Sets the end indeterminate time
     * 
     * @param endIndet the end indeterminate to set
     */
    public void setEndIndet(String endIndet) {
        this.endIndet = endIndet;
    }

    /**
     * Sets the start time
     * 
     * @param start the start time to set
     */
    public void setStart(Date start) {
        this.start = start;
    }

    /**
     * Sets the start indeterminate time
     * 
     * @param startIndet the start indeterminate to set
     */
    public void setStartIndet(String startIndet) {
        this.startIndet = startIndet;
    }

}
