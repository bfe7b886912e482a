/*
 * Holds the single DownloadsDao of one greenDAO session, built from a copy of the master's config
 * that gets its own identity scope.
 */
package com.solravia.library.downloads.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DownloadsDaoSession extends AbstractDaoSession {

    private final DaoConfig downloadsDaoConfig;

    private final DownloadsDao downloadsDao;
    
    public DownloadsDaoSession(Database db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> config) {
        super(db);
        // Cloning gives this session its own identity cache instead of sharing the master's
        // config; the master always registers DownloadsDao, so the lookup finds it.
        downloadsDaoConfig = config.get(DownloadsDao.class).clone();
        downloadsDaoConfig.initIdentityScope(type);
        downloadsDao = new DownloadsDao(downloadsDaoConfig, this);
        // Lets the session's generic entity methods route DownloadInfo objects to this DAO.
        registerDao(DownloadInfo.class, downloadsDao);
    }
    
    public DownloadsDao getDownloadsDao() {
        return downloadsDao;
    }

}
