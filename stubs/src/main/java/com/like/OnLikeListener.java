// Stand-in for LikeButton (com.like, not on Maven Central): the like button's listener.
package com.like;

/**
 * Told when the user likes or unlikes with a {@link LikeButton}.
 */
public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
