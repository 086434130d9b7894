/*
 * Enumerates three credential kinds, named LOG, OAC and RF.
 */
package app.lock;

public enum CredentialType {
  LOG,
  OAC,
  RF
}
