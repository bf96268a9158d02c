package common;

/** Told of nothing: sharing writes to the local database at once and sync sends it later. */
public class ShareCallback {
}
