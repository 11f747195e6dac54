/*
 * Empty final class with no fields, passed as the session-data argument of openSession.
 */
package session;

public final class SessionEventData {}
