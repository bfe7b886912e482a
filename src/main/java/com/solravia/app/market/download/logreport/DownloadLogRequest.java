/*
 * Turns one stored DownloadReport into the parameters of an addDownLog request and submits it.
 * handle checks the report, then fills the inherited params map with device, app and report
 * fields, adding extra fields for types 2 and 4. send passes the url, params, headers and callback
 * held by LogTask to the given LogSubmitter.
 */
package com.solravia.app.market.download.logreport;

import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.solravia.app.market.download.logreport.dao.DownloadReport;
import com.solravia.app.market.log.Logger;
import com.solravia.app.market.log.LogSubmitter;
import com.solravia.app.market.log.LogTask;
import com.solravia.app.market.os.BaseEventSource;
import com.solravia.app.market.util.AppInfo;
import com.solravia.app.market.util.DeviceInfo;
import com.solravia.app.market.util.LocationUtils;
import com.solravia.app.market.util.NetworkUtils;

import java.util.Map;

public class DownloadLogRequest extends LogTask {

    /**
     * Set by DownloadLogReporter before the request is enqueued.
     */
    public DownloadReport report;

    @Override
    public void handle(Handler handler) {
        try {
            // A null report or an empty softId leaves params untouched.
            if (report == null || TextUtils.isEmpty(report.getSoftId())) {
                return;
            }

            // softId must parse as a positive integer: "0" and "-3" return here, and "abc" throws
            // NumberFormatException, which the catch turns into a return.
            if (Integer.parseInt(report.getSoftId()) <= 0) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Device, network and app build fields are added to every report that passes the checks.
        params.put("mac", DeviceInfo.getMacAddress());
        params.put("imei", DeviceInfo.getImei());
        params.put("deviceId", DeviceInfo.getSimId());
        params.put("imsi", DeviceInfo.getDeviceKey());
        params.put("bdi_loc", LocationUtils.getUserCoordinates());
        params.put("bdi_bear", NetworkUtils.getBearer());
        params.put("phone_resolution", DeviceInfo.getUniqueId());
        params.put("phone_brand", DeviceInfo.getBrand());
        params.put("phone_model", Build.MODEL);
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("os_apilevel", Build.VERSION.SDK_INT + "");
        params.put("version", AppInfo.getDefaultVersionName());
        params.put("vercode", String.valueOf(AppInfo.getDefaultVersionCode()));
        params.put("channel", AppInfo.getChannel());

        // Null numeric fields go through BaseEventSource.toIntOrZero before being turned into
        // strings.
        Integer type = BaseEventSource.toIntOrZero(report.getType());
        params.put("type", String.valueOf(type));
        params.put("softId", report.getSoftId());
        params.put("softName", report.getSoftName());
        params.put("packageName", report.getPackageName());
        params.put("appVercode", BaseEventSource.toIntOrZero(report.getAppVercode()) + "");
        params.put("appVersion", report.getAppVersion());
        params.put("typeId", BaseEventSource.toIntOrZero(report.getTypeId()) + "");
        params.put("cateId", report.getCateId());
        params.put("cateTitle", report.getCateTitle());
        params.put("platform", report.getPlatform());
        params.put("sourceFrom", BaseEventSource.toIntOrZero(report.getSourceFrom()) + "");
        params.put("extraInfo", report.getExtraInfo());
        params.put("is_update", BaseEventSource.toIntOrZero(report.getIsUpdate()) + "");

        // Type 2 adds the file hash and the archive version code; type 4 adds the md5 comparison
        // result set by fillMd5Status.
        if (type.intValue() == 2) {
            params.put("fileMd5", report.getFileMd5());
            params.put("softVercode", BaseEventSource.toIntOrZero(report.getSoftVercode()) + "");
        } else if (type.intValue() == 4) {
            params.put("compareMd5", BaseEventSource.toIntOrZero(report.getIsMd5Changed()) + "");
        }
        Logger.warn("DownloadLog", "pkg : " + report.getPackageName() + " type : " + report.getType());
    }

    @Override
    public void send(LogSubmitter submitter) {
        // Submits whatever params holds at this point, so the report fields appear only if handle
        // ran to the end first.
        submitter.submit(url, getParams(), headers, silent, method, callback);
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, String> getParams() {
        return params;
    }

}
