/*
 * String constants shared across the app: the server reply that counts as a saved work order, the
 * action bar title, the work order path and request parameter names.
 */
package com.aldenex.system.bus.shop;

public class AppConstants {

	public static final String SUCCESS = "Success";
	public static final String MILEAGE = "Mileage";
	public static final String STATUS = "status";

	// webservice
	public static final String METHOD_WORK_ORDER = "/api/workorder";
	// param
	public static final String VEHICLE_NO = "BusNo";
	public static final String PART_NO = "Part";
	public static final String QUANTITY = "Qty";
	public static final String SERVICE_TYPE = "TypeServ";

}
