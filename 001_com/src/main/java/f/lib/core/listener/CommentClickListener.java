package f.lib.core.listener;

import com.soldaren.core.callback.CommentObserver;

/** Another name of CommentObserver; the work is CommentObserver's. */
public interface CommentClickListener extends CommentObserver {
}
