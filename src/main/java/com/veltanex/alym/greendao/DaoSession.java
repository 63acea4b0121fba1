/*
 * Builds this session's one DAO, for HttpResponse, from a copy of its map config given the
 * requested identity scope, and registers it with the base session.
 */
package com.veltanex.alym.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig httpResponseDaoConfig;

    private final HttpResponseDao httpResponseDao;


    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, 
            DaoConfig> daoConfigMap) {
        super(db);

        // The map must hold an HttpResponseDao entry; the clone keeps this session's identity
        // scope apart from the shared config.
        httpResponseDaoConfig = daoConfigMap.get(HttpResponseDao.class).clone();
        httpResponseDaoConfig.initIdentityScope(type);

        httpResponseDao = new HttpResponseDao(httpResponseDaoConfig, this);

        registerDao(HttpResponse.class, httpResponseDao);
    }
    
    /**
     * Empties cached entities from the identity scope only; stored rows are untouched.
     */
    public void clear() {
        httpResponseDaoConfig.getIdentityScope().clear();
    }

    public HttpResponseDao getHttpResponseDao() {
        return httpResponseDao;
    }

}
