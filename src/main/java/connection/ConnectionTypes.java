/*
 * Connection kinds: ssh or none for hosts, local for the device's files.
 */
package connection;

public enum ConnectionTypes {
    ssh, none, local
}
