/*
 * Tracks the serving cell's area and cell identifiers and the network operator's MCC and MNC
 * through TelephonyManager callbacks. start registers this listener, parses the current operator
 * and primes the cell fields from the current cell location. After that, onCellLocationChanged and
 * onServiceStateChanged keep the fields updated. All four codes stay -1 until a value is read.
 */
package com.briledex.location.tracker;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Log;

public class CellInfoListener extends PhoneStateListener {
    private Context context;
    private int lac = -1;
    private int cid = -1;
    private int mcc = -1;
    private int mnc = -1;

    public CellInfoListener(Context context) {
        this.context = context;
    }

    public void start() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephony.listen(this, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SERVICE_STATE);
        updateOperator(telephony);
        if (telephony.getCellLocation() != null) {
            onCellLocationChanged(telephony.getCellLocation());
        }
    }

    private void updateCellLocation(CellLocation cellLocation) {
        // For CDMA the base station id is stored as cid and the network id as lac; the system id
        // and base station coordinates are only logged. Any other CellLocation type leaves the
        // fields unchanged.
        if (cellLocation instanceof CdmaCellLocation) {
            CdmaCellLocation cdma = (CdmaCellLocation) cellLocation;
            cid = cdma.getBaseStationId();
            lac = cdma.getNetworkId();
            int sid = cdma.getSystemId();
            int latitude = cdma.getBaseStationLatitude();
            int longitude = cdma.getBaseStationLongitude();
            Log.i("CellPhoneInfo", "cdma LAC = " + lac + "\t CID = " + cid
                    + "\t SID = " + sid + "\t lat = " + latitude + "\t lgt = "
                    + longitude);
        } else if (cellLocation instanceof GsmCellLocation) {
            GsmCellLocation gsm = (GsmCellLocation) cellLocation;
            lac = gsm.getLac();
            cid = gsm.getCid();
            Log.i("CellPhoneInfo", "gsm LAC = " + lac + "\t CID = " + cid);
        }
    }

    public int getLac() {
        return lac;
    }

    /**
     * Splits the numeric operator string after three characters: "46000" gives mcc 460 and mnc 0.
     * An empty or null operator leaves the previous values.
     */
    private void updateOperator(TelephonyManager tm) {
        String operator = tm.getNetworkOperator();
        Log.i("CellPhoneInfo", "operator = " + operator);
        // Strip off the MCC and MNC
        if (!TextUtils.isEmpty(operator)) {
            String sMCC = operator.substring(0, 3);
            String sMNC = operator.substring(3);
            mcc = Integer.parseInt(sMCC);
            mnc = Integer.parseInt(sMNC);
            Log.i("CellPhoneInfo", "MCC = " + mcc + "\t MNC = " + mnc);
        }
    }

    @Override
    public void onCellLocationChanged(CellLocation location) {
        updateCellLocation(location);
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        switch (serviceState.getState()) {
            case ServiceState.STATE_EMERGENCY_ONLY:
                break;
            // Only the in-service state re-reads the operator; the other states keep the last
            // parsed codes.
            case ServiceState.STATE_IN_SERVICE:
                TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                updateOperator(telephony);
                break;
            case ServiceState.STATE_OUT_OF_SERVICE:
                break;
            case ServiceState.STATE_POWER_OFF:
                break;
            default:
        }
    }
}
