/*
 * Member injector that fills SqlListView.dataSource from a DataManager provider, asking the
 * provider again on each call. injectMembers rejects a null target with a NullPointerException,
 * while the static injectDataSource makes the same assignment with no check.
 */
package app.download;

import com.alvatix.playlist.SqlListView;

import javax.inject.Provider;

public final class SqlListViewInjector implements MembersInjector<SqlListView> {
    private final Provider<DataManager> dataSourceProvider;

    public SqlListViewInjector(Provider<DataManager> dataSourceProvider) {
        // The assert runs only when assertions are enabled; otherwise a null provider fails later,
        // at get().
        assert dataSourceProvider != null;
        this.dataSourceProvider = dataSourceProvider;
    }

    public static MembersInjector<SqlListView> create(Provider<DataManager> dataSourceProvider) {
        return new SqlListViewInjector(dataSourceProvider);
    }

    @Override
    public void injectMembers(SqlListView instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.dataSource = dataSourceProvider.get();
        }
    }

    public static void injectDataSource(SqlListView instance, Provider<DataManager> dataSourceProvider) {
        instance.dataSource = dataSourceProvider.get();
    }
}
