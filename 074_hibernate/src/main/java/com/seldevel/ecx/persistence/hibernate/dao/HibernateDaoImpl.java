/*
 * Base class for data-access objects. Every helper gets the session bound to the current context
 * from the injected SessionFactory and passes queries, merge, persist and remove on to it, so a
 * current session must be bound whenever a helper is called.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.seldevel.ecx.persistence.hibernate.entities.HibernateEntity;

import javax.persistence.TypedQuery;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.Query;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class HibernateDaoImpl {

  @Autowired
  private SessionFactory sessionFactory;

  protected final Session currentSession() {
    return sessionFactory.getCurrentSession();
  }

  protected final void flushCurrentSession() {
    final Session session = currentSession();
    session.flush();
  }

  protected final <T> Query<T> createQuery(final String hqlQuery, final Class<T> cls) {
    final Session session = currentSession();
    return session.createQuery(hqlQuery, cls);
  }

  protected final <T> TypedQuery<T> createNamedQuery(final String queryName, final Class<T> cls) {
    final Session session = currentSession();
    return session.createNamedQuery(queryName, cls);
  }

  protected final <T extends HibernateEntity<T, I>, I> T merge(final T object) {
    final Session session = currentSession();
    // merge returns the session's managed copy, not the argument. The flush sends the change to
    // the database at once, so database errors show up here rather than at commit.
    T obj = (T) session.merge(object);
    flushCurrentSession();
    return obj;
  }

  protected final <T extends HibernateEntity<T, I>, I> void remove(final T object) {
    final Session session = currentSession();
    if(session.contains(object)) {
      session.remove(object);
    } else {
      // a detached entity has to be re-attached to this session before it can be removed
      T attachedObj = object.getAttachedEntityWith(session);
      session.remove(attachedObj);
    }
  }

  /**
   * Unlike merge, no flush follows, so the insert can wait until the session is next flushed.
   */
  protected final <T extends HibernateEntity<T, I>, I> void persist(final T object) {
    final Session session = currentSession();
    session.persist(object);
  }

}
