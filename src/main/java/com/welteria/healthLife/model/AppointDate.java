/*
 * Plain holder for three int counts tied to a day; each defaults to 0, and the setters accept any
 * value, including negatives, without checks.
 */
package com.welteria.healthLife.model;

public class AppointDate {
	private int day ;
	private int lessNum;
	private int appointmentNum;
	public int getDay() {
		return day;
	}
	public void setDay(int day) {
		this.day = day;
	}
	public int getLessNum() {
		return lessNum;
	}
	public void setLessNum(int lessNum) {
		this.lessNum = lessNum;
	}
	public int getAppointmentNum() {
		return appointmentNum;
	}
	public void setAppointmentNum(int appointmentNum) {
		this.appointmentNum = appointmentNum;
	}
	
}
