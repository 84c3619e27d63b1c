package com.lenovo.lps.reaper.sdk.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig eventDaoConfig;
    private final DaoConfig sessionDaoConfig;
    private final DaoConfig analysisDaoConfig;

    private final EventDao eventDao;
    private final SessionDao sessionDao;
    private final AnalysisDao analysisDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so each session gets its own identity scope and the master's shared config is
        // left unchanged. Fails if the DAO was not registered in DaoMaster.
        eventDaoConfig = daoConfigMap.get(EventDao.class).clone();
        eventDaoConfig.initIdentityScope(type);

        sessionDaoConfig = daoConfigMap.get(SessionDao.class).clone();
        sessionDaoConfig.initIdentityScope(type);

        analysisDaoConfig = daoConfigMap.get(AnalysisDao.class).clone();
        analysisDaoConfig.initIdentityScope(type);

        eventDao = new EventDao(eventDaoConfig, this);
        sessionDao = new SessionDao(sessionDaoConfig, this);
        analysisDao = new AnalysisDao(analysisDaoConfig, this);

        // Lets the session's generic entity methods find the DAO for each entity class.
        registerDao(Event.class, eventDao);
        registerDao(Session.class, sessionDao);
        registerDao(Analysis.class, analysisDao);
    }

    public EventDao getEventDao() {
        return eventDao;
    }

    public SessionDao getSessionDao() {
        return sessionDao;
    }

    public AnalysisDao getAnalysisDao() {
        return analysisDao;
    }

}
