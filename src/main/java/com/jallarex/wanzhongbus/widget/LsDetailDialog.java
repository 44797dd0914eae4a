/*
 * Shows one line's details in an alert dialog built from a UnitInfo and a RunLine. An icon is
 * chosen by exact match on the unit name, and the unit name is the title. The text lists the begin
 * and end stations, station count, operating times and ticket price, with a single button below.
 */
package com.jallarex.wanzhongbus.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.jallarex.wanzhongbus.R;
import com.jallarex.wanzhongbus.model.RunLine;
import com.jallarex.wanzhongbus.model.UnitInfo;

public class LsDetailDialog extends AlertDialog {

    public LsDetailDialog(Context context, UnitInfo unitInfo, RunLine runLine) {
        super(context);

        View view = this.getLayoutInflater().inflate(R.layout.dialog_ls_sitedetail, null);

        // With a null listener the button still works, since an AlertDialog button dismisses the
        // dialog after a click.
        setButton("确定", (DialogInterface.OnClickListener) null);

        String icon = unitInfo.getUNITNAME();
        // A name with no match falls back to the launcher icon.
        if (icon.compareTo("湖南巴士") == 0) {
            this.setIcon(R.drawable.lshnbs);
        } else if (icon.compareTo("嘉年华巴士") == 0) {
            this.setIcon(R.drawable.lsjlhbs);
        } else if (icon.compareTo("龙骧巴士") == 0) {
            this.setIcon(R.drawable.lslxbs);
        } else if (icon.compareTo("三叶公司") == 0) {
            this.setIcon(R.drawable.lssygs);
        } else if (icon.compareTo("万众公交") == 0) {
            this.setIcon(R.drawable.lswzgj);
        } else if (icon.compareTo("众旺公交") == 0) {
            this.setIcon(R.drawable.lszwgj);
        } else {
            this.setIcon(R.drawable.ic_launcher);
        }

        this.setTitle(unitInfo.getUNITNAME() + "-" + runLine.getLINENO());

        this.setTitle(unitInfo.getUNITNAME());

        TextView txt = (TextView) view.findViewById(R.id.ls_sitedetail_content);

        String time1 = "";
        String time2 = "";

        // BEGINENDTIME may hold two time ranges joined by "@@". For "06:00-21:00@@07:00-20:00",
        // time1 is "06:00-21:00" and time2 is "07:00-20:00". Without "@@", time2 stays empty and a
        // blank line takes its place in the text.
        if (unitInfo.getBEGINENDTIME().indexOf("@@") != -1) {

            time1 = unitInfo.getBEGINENDTIME().substring(0, unitInfo.getBEGINENDTIME().indexOf("@@"));
            time2 = unitInfo.getBEGINENDTIME().substring(
                    unitInfo.getBEGINENDTIME().indexOf("@@") + 2, unitInfo.getBEGINENDTIME().length());

        } else {
            time1 = unitInfo.getBEGINENDTIME();
        }

        txt.setText("从" + runLine.getBEGINSTATION() + "\n" + "到" + runLine.getENDSTATION() + "\n\n"
                + "共" + unitInfo.getSTATIONCOUNT() + "\n\n运营时间：\n" + time1 + "\n" + time2
                + "\n\n票价：\n" + unitInfo.getTICKET());

        // The inflated view is attached only here, after its TextView has been filled.
        this.setView(view);
    }

}
