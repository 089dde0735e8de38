/*
 * Alarm entry that is sent to and read back from a device as an AlarmInfo XML fragment. Time is
 * held as a UTC wall-clock string in "yyyy-MM-dd HH:mm:ss" form: the constructor fills it from
 * getCurrentTime, and getFormattedTime turns it into local time for display. toXml, which toString
 * uses, writes the fields in the tag layout of the class comment, and the nested enums give each
 * choice its wire string. AlarmQueueContextUtils builds instances from device XML, and
 * SetAlarmQueue sends toString as its AlarmContext input.
 */
package org.teleal.cling.support.renderingcontrol.callback.alarm;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * <AlarmInfo>
 *     <Name>定时关闭</Name>
 *     <Time>yyyy-MM-dd HH:mm:ss</Time>
 *     <Trigger>Once</Trigger>
 *     <DaysSpecial>0:0:0:0:0:0:0</DaysSpecial>
 *     <Method>Stop</Method>
 *     <Context></Context>
 *     <Volume>50</Volume>
 *     <Enable>1</Enable>
 * </AlarmInfo>
 */
public class AlarmInfo implements Serializable {

	private String name = "";
	private String time = "";
	/**
	 * Seven colon-separated day flags; toXml treats any "0" flag as a weekly schedule.
	 */
	private String days = "0:0:0:0:0:0:0";
	private String context = "";
	/**
	 * Kept as a string because it is written into the XML unchanged.
	 */
	private String volume = "50";
	private AlarmEnable enable = AlarmEnable.Enable;
	private AlarmMethod method = AlarmMethod.Stop ;
	private AlarmTrigger trigger = AlarmTrigger.Once;
	private int index = 0;
	
	/**
	 * Starts at the current UTC wall-clock time, so a new alarm already has a valid Time value.
	 */
	public AlarmInfo(){
		time = getCurrentTime();
	};
	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the time
	 */
	public String getTime() {
		return time;
	}
	
	/**
	 * Converts the stored UTC string to the default time zone for display; the stored value is not
	 * changed.
	 */
	public String getFormattedTime(){
		return toLocalTime(time);
	}

	/**
	 * @param time the time to set
	 */
	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * @return the days
	 */
	public String getDays() {
		return days;
	}

	/**
	 * @param days the days to set
	 */
	public void setDays(String days) {
		this.days = days;
	}

	/**
	 * @return the context
	 */
	public String getContext() {
		return context;
	}

	/**
	 * @param context the context to set
	 */
	public void setContext(String context) {
		this.context = context;
	}

	/**
	 * @return the volume
	 */
	public String getVolume() {
		return volume;
	}

	/**
	 * @param volume the volume to set
	 */
	public void setVolume(String volume) {
		this.volume = volume;
	}
	
	/**
	 * Stores the number in decimal text, so 50 becomes "50".
	 */
	public void setVolume(int volume) {
		this.volume = String.valueOf(volume);
	}

	/**
	 * @return the enable
	 */
	public AlarmEnable getEnable() {
		return enable;
	}

	/**
	 * @param enable the enable to set
	 */
	public void setEnable(AlarmEnable enable) {
		this.enable = enable;
	}

	/**
	 * @return the method
	 */
	public AlarmMethod getMethod() {
		return method;
	}

	/**
	 * @param method the method to set
	 */
	public void setMethod(AlarmMethod method) {
		this.method = method;
	}

	/**
	 * @return the trigger
	 */
	public AlarmTrigger getTrigger() {
		return trigger;
	}

	/**
	 * @param trigger the trigger to set
	 */
	public void setTrigger(AlarmTrigger trigger) {
		this.trigger = trigger;
	}
	
    @Override
    public String toString(){
    	return toXml(this);
    }
    
    private static String formatMillis(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }
    
    /**
     * Shifts the current instant back by the zone and DST offsets, so formatting it in the local
     * zone gives UTC wall-clock time. At UTC+8, 28,800,000 ms are subtracted, and a local 20:00
     * formats as 12:00.
     */
    public static long getUtcMillis() {
        Calendar cal = Calendar.getInstance();
        int offsetMillis = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
        cal.add(Calendar.MILLISECOND, -offsetMillis);
        return cal.getTimeInMillis();
    }
	
	/**
	 * Trigger is not written as stored. EveryDay becomes EveryWeek when the days string contains
	 * any "0": "1:1:1:1:1:0:0" gives EveryWeek, while "1:1:1:1:1:1:1" stays EveryDay. The check
	 * compares against the enum's name through String.valueOf, which matches its value string.
	 */
	public static String toXml(AlarmInfo data){
		StringBuffer xml = new StringBuffer();
		xml.append("<AlarmInfo>");
		xml.append("<Name>"+data.name+"</Name>");
		xml.append("<Time>"+data.time+"</Time>");
		String trigger = data.getTrigger().getValue();
		String days = data.days;
		if(trigger.equals(String.valueOf(AlarmTrigger.EveryDay)) && days !=null && days.indexOf("0")!=-1){
			trigger = String.valueOf(AlarmTrigger.EveryWeek);
		}
		xml.append("<Trigger>"+trigger +"</Trigger>");
		xml.append("<DaysSpecial>"+days +"</DaysSpecial>");
		xml.append("<Method>"+data.getMethod().getValue()+"</Method>");
		xml.append("<Context>"+data.context+"</Context>");
		xml.append("<Volume>"+data.volume+"</Volume>");
		xml.append("<Enable>"+data.getEnable().getValue()+"</Enable>");
		xml.append("</AlarmInfo>");
		return xml.toString();
    }
	
	/**
	 * Formats the offset-adjusted instant from getUtcMillis in the local zone, which yields the
	 * UTC wall-clock time.
	 */
	public static String getCurrentTime(){
	    return formatMillis(getUtcMillis());
	}
	
	public static String toLocalTime(String utcTime){
		return AlarmInfo.convertTime(utcTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * Reads dateTime as UTC in srcFmt and writes it in the default zone in desFmt. In a UTC+8
	 * zone, 12:00:00 becomes 20:00:00, and the date rolls over when the shift crosses midnight. If
	 * parsing fails, the stack trace is printed and the input string is returned unchanged.
	 */
	public static String convertTime(String dateTime, String srcFmt, String desFmt){
		String result = dateTime;
		SimpleDateFormat srcSdf = new SimpleDateFormat(srcFmt);
		srcSdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date srcDate = null;
		try {
			srcDate = srcSdf.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(srcDate != null){
			SimpleDateFormat desSdf = new SimpleDateFormat(desFmt);
			desSdf.setTimeZone(TimeZone.getDefault());
			result = desSdf.format(srcDate.getTime());
		}
		return result;
	}
	
	/**
	 * Wire values "1" and "0" are written into the Enable tag.
	 */
	public static enum AlarmEnable {
		Enable("1"), Disable("0");
		private String value;
		AlarmEnable(String value){
			this.value = value;
		}
		public String getValue() {
			return value;
		}
	}
	
	public static enum AlarmMethod {
		RunScript("RunScript"), PlayUrl("PlayUrl"), PlayQueue("PlayQueue"), PlayKeyMap("PlayKeyMap"), Stop("Stop");
		private String value;
		AlarmMethod(String value){
			this.value = value;
		}
		public String getValue() {
			return value;
		}
	}
	
	public static enum AlarmTrigger {
		Once("Once"), EveryDay("EveryDay"), EveryWeek("EveryWeek"), EveryMonth("EveryMonth");
		private String value;
		AlarmTrigger(String value){
			this.value = value;
		}
		public String getValue() {
			return value;
		}
	}
	
	/**
	 * Copies every field except index through the setters; the time set by the new object's
	 * constructor is overwritten with this alarm's time.
	 */
	public AlarmInfo copy(){
		AlarmInfo alarmInfo = new AlarmInfo();
		alarmInfo.setContext(this.getContext());
		alarmInfo.setDays(this.getDays());
		alarmInfo.setEnable(this.getEnable());
		alarmInfo.setMethod(this.getMethod());
		alarmInfo.setName(this.getName());
		alarmInfo.setTrigger(this.getTrigger());
		alarmInfo.setTime(this.getTime());
		alarmInfo.setVolume(this.getVolume());
		return alarmInfo;
	}
}
