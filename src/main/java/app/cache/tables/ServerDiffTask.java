/*
 * Defers a cache reset on a user info table. When run, it checks that the table and the
 * configuration map are present, then gives the table a CacheResetAction built from the table, the
 * forced flag and the map, to be run through runWhenLoaded.
 */
package app.cache.tables;

import io.reactivex.rxjava3.functions.Action;
import util.AppUtils;

import java.util.Map;

public final class ServerDiffTask implements Action {

  public final UserInfoTable owner;
  public final boolean forced;
  public final Map serverDiffConfiguration;

  @Override
  public final void run() {
    UserInfoTable owner = ServerDiffTask.this.owner;
    boolean forced = ServerDiffTask.this.forced;
    Map serverDiffConfiguration = ServerDiffTask.this.serverDiffConfiguration;
    AppUtils.checkNotNullParam(owner, "this$0");
    AppUtils.checkNotNullParam(serverDiffConfiguration, "$serverDiffConfiguration");
    owner.runWhenLoaded(new UserInfoTable.CacheResetAction(owner, forced, serverDiffConfiguration));
  }

  public ServerDiffTask(
      UserInfoTable owner,
      boolean forced,
      Map serverDiffConfiguration
  ) {
    this.owner = owner;
    this.forced = forced;
    this.serverDiffConfiguration = serverDiffConfiguration;
  }
}
