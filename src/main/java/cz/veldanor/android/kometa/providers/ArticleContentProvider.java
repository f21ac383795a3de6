/*
 * Exposes the article table through BaseContentProvider. The parsers insert articles at its
 * CONTENT_URI.
 */
package cz.veldanor.android.kometa.providers;

import android.net.Uri;

public class ArticleContentProvider extends BaseContentProvider {

    public static final String AUTHORITY = "cz.veldanor.android.kometa.providers.ArticleContentProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "article");

    public ArticleContentProvider() {
        super("article");
    }
}
