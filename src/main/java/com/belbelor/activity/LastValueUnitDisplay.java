/*
 * Plain data holder for one set of sensor readings, input and output port numbers and several time
 * strings, exposed through getters and setters. The two time setters pass long strings through
 * JsonDateToDate, so the stored value can differ from the one passed in.
 */
package com.belbelor.activity;

public class LastValueUnitDisplay implements Comparable<Object> {
    private String[] tempArray;
    private int input_port;
    private int output_port;
    private String sensorT1;
    private String sensorT2;
    private String sensorT3;
    private String sensorT4;
    private String timeGap;
    private String timestamp;
    private String timeReceived;

    public int getOutput_port() {
        return output_port;
    }

    public void setOutput_port(int output_port) {
        this.output_port = output_port;
    }

    public String[] getTempArray() {
        return tempArray;
    }

    public void setTempArray(String[] tempArray) {
        this.tempArray = tempArray;
    }

    public int getInput_port() {
        return input_port;
    }

    public void setInput_port(int input_port) {
        this.input_port = input_port;
    }

    public String getTimeGap() {
        return timeGap;
    }

    public void setTimeGap(String timeGap) {
        this.timeGap = timeGap;
    }

    public String getSensorT1() {
        return sensorT1;
    }

    public void setSensorT1(String sensorT1) {
        this.sensorT1 = sensorT1;
    }

    public String getSensorT2() {
        return sensorT2;
    }

    public void setSensorT2(String sensorT2) {
        this.sensorT2 = sensorT2;
    }

    public String getSensorT3() {
        return sensorT3;
    }

    public void setSensorT3(String sensorT3) {
        this.sensorT3 = sensorT3;
    }

    public String getSensorT4() {
        return sensorT4;
    }

    public void setSensorT4(String sensorT4) {
        this.sensorT4 = sensorT4;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        // Inputs of 19 or more characters are cut down to the text between the parentheses,
        // shorter ones are kept as given, and a null argument throws NullPointerException.
        if (timestamp.length() >= 19) {
            timestamp = JsonDateToDate(timestamp);
        }
        this.timestamp = timestamp;
    }

    public String getTimeReceived() {
        return timeReceived;
    }

    public void setTimeReceived(String timeReceived) {
        // Same length rule and conversion as setTimestamp.
        if (timeReceived.length() >= 19) {
            timeReceived = JsonDateToDate(timeReceived);
        }
        this.timeReceived = timeReceived;
    }

    /**
     * Returns the text after the first "(" up to the ")", and ends five characters earlier when
     * the string contains any plus or minus sign.
     */
    public static String JsonDateToDate(String jsonDate) {
        int index1 = jsonDate.indexOf("(");
        int index2 = 0;
        if (jsonDate.contains("+") || jsonDate.contains("-")) {
            // drop the trailing timezone offset, e.g. "+0000"
            index2 = jsonDate.indexOf(")") - 5;
        }else{
            index2=jsonDate.indexOf(")");
        }

        // For "/Date(1700000000000+0000)/", index1 is 5 and index2 is 24 - 5 = 19, so the result
        // is "1700000000000".
        return jsonDate.substring(index1 + 1, index2);
    }

    @Override
    public int compareTo (Object object){
        return 0;
    }
}
