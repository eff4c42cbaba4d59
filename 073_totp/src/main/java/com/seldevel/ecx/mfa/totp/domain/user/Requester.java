package com.seldevel.ecx.mfa.totp.domain.user;

import com.syncsort.dp.xsb.service.commons.SessionData;

import java.util.Objects;

/**
 * Represents the (trusted) user that is sending a request.
 *
 */
public class Requester {

  /**
   * Only the user with this ID counts as the super user.
   */
  static final long SUPER_USER_ID = 1000L;

  private final SessionData session;

  Requester(SessionData session) {
    this.session = Objects.requireNonNull(session);
  }

  /**
   * Creates a requester based on the current trusted user session.
   * 
   */
  public static Requester fromCurrentSession() {

    // A null login context fails in the constructor's null check.
    SessionData session = SessionData.getLoginContext();

    return new Requester(session);
  }

  public boolean isSuperUser() {
    return hasId(SUPER_USER_ID);
  }

  public boolean isNotSuperUser() {
    return !isSuperUser();
  }

  public boolean hasId(long id) {
    return getUserId() == id;
  }

  private long getUserId() {
    return session.getUserId();
  }

  @Override
  public String toString() {
    // Shows only the ID and super-user flag, never session details.
    return "Requester [ID: " + getUserId() + ", is super user: " + isSuperUser() + "]";
  }
}
