/*
 * Holds one static list of unit displays that the whole process shares.
 */
package com.belbelor.activity;

import java.util.ArrayList;

public class UnitVehicleUtility  {

    public static ArrayList<UnitDisplay> ulist;

}
