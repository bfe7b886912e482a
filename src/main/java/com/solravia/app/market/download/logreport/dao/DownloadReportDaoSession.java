package com.solravia.app.market.download.logreport.dao;

import java.util.Map;

public class DownloadReportDaoSession extends org.greenrobot.a.c_2 {

    private final org.greenrobot.a.d.a_2 downloadReportDaoConfig;

    private final DownloadReportDao downloadReportDao;

    public DownloadReportDaoSession(org.greenrobot.a.b.a_2 db, org.greenrobot.a.c.d_2 identityScopeType, Map<Class<? extends org.greenrobot.a.a_2<?, ?>>, org.greenrobot.a.d.a_2> daoConfigMap) {
        super(db);

        // The registered config is copied, and the identity scope is set on the copy. The lookup
        // assumes DownloadReportDao.class was registered by DownloadReportDaoMaster.
        downloadReportDaoConfig = daoConfigMap.get(DownloadReportDao.class).a();
        downloadReportDaoConfig.a(identityScopeType);

        downloadReportDao = new DownloadReportDao(downloadReportDaoConfig, this);

        a(DownloadReport.class, downloadReportDao);
    }
    
    public DownloadReportDao getDownloadReportDao() {
        return downloadReportDao;
    }

}
