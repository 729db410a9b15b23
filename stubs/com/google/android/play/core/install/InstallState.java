// Stand-in for Play Core's InstallState: progress of an update install (none happens here).
package com.google.android.play.core.install;

public abstract class InstallState {
}
