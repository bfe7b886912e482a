/*
 * Builds the DownloadReportDao for one session from the master's registered config and exposes it.
 */
package com.solravia.app.market.download.logreport.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DownloadReportDaoSession extends AbstractDaoSession {

    private final DaoConfig downloadReportDaoConfig;

    private final DownloadReportDao downloadReportDao;

    public DownloadReportDaoSession(Database db, IdentityScopeType identityScopeType, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The config is cloned so that initIdentityScope gives this session its own identity
        // scope, leaving the shared map entry unchanged for other sessions. DownloadReportDao must
        // already be registered in the map.
        downloadReportDaoConfig = daoConfigMap.get(DownloadReportDao.class).clone();
        downloadReportDaoConfig.initIdentityScope(identityScopeType);

        downloadReportDao = new DownloadReportDao(downloadReportDaoConfig, this);

        registerDao(DownloadReport.class, downloadReportDao);
    }
    
    public DownloadReportDao getDownloadReportDao() {
        return downloadReportDao;
    }

}
