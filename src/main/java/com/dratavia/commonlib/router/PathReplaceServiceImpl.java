package com.dratavia.commonlib.router;

import android.content.Context;
import android.net.Uri;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.PathReplaceService;

@Route(path = "/platform/service/replace")
public class PathReplaceServiceImpl implements PathReplaceService {
    private static final String GT_PREFIX = "gt-dreamlife";
    private static final String AROUTER_PREFIX = "/gtdreamlife";
    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";

    @Override
    public String forString(String path) {
        String finalPath = path;

        if(!isHttp(path)){
            // For example, "gt-dreamlife/home" becomes "/gtdreamlife/home". A path with neither
            // prefix is returned as given. A null path throws when isHttp calls startsWith.
            if(path.startsWith(GT_PREFIX)){
                finalPath = path.replaceFirst(GT_PREFIX,AROUTER_PREFIX);
            }
        }
        return finalPath;
    }

    @Override
    public Uri forUri(Uri uri) {
        return null;
    }

    @Override
    public void init(Context context) {

    }
    private  boolean isHttp(String url) {
        return url.startsWith(HTTP_PREFIX) || url.startsWith(HTTPS_PREFIX);
    }
}
