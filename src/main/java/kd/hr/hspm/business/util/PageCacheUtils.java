package kd.hr.hspm.business.util;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

/**
 * The page cache of an employee file's home page and the pending field changes kept in it.
 */
public class PageCacheUtils {

    /**
     * The cache of the file home page: the parent of a card or head view opened inside it, or the
     * view itself when it has no parent.
     */
    public static IPageCache getHomePageCache(IFormView view) {
        IFormView parent = view.getParentView();
        return parent == null ? view.getPageCache() : parent.getPageCache();
    }

    /**
     * Drops the pending changes of the same row, field and group, so that the change about to be
     * added is the only one kept.
     */
    public static void removeDataIfNeedUpdate(List<HashMap<String, Object>> collection, Long pkId, String fieldName,
        String groupNumber) {
        collection.removeIf(change -> Objects.equals(String.valueOf(change.get("dataid")), String.valueOf(pkId))
            && Objects.equals(change.get("fieldname"), fieldName)
            && Objects.equals(change.get("groupnumber"), groupNumber));
    }
}
