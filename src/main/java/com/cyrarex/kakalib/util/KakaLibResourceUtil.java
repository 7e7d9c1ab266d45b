/*
 * Finds resource IDs at runtime from a resource type and a name in the app's own package, using
 * Resources.getIdentifier. An ID of 0 means the resource was not found: this is logged, then a
 * RuntimeException is thrown in development mode, while in release mode 0 is returned. The typed
 * helpers only fix the type string and forward the call. The three-argument family passes a
 * further int along, but the lookup itself uses only the context, type and name.
 */
package com.cyrarex.kakalib.util;

import android.content.Context;

/**
 * 通过资源名在运行时查找资源ID
 */
public class KakaLibResourceUtil{
    
    /**
     * A null context returns 0 at once, without logging or throwing, even in development mode, so
     * callers must treat 0 as a possible result.
     */
    public static int getResourseIdByName(Context context,String className,String name,int inId) {
        if(context == null) {
            return 0;
        }
        // For example, getLayoutIdByName(ctx, "main", 0) ends up here as getIdentifier("main",
        // "layout", package name).
        int iD = context.getResources().getIdentifier(name, className, context.getPackageName());
        if(iD == 0){
        	KakaLibLog.Loge("Res", "res:"+className+" "+name+" not found,put check the res folder");
        	// KaKaLibConfig.isReleaseMode is read on each call, so it must be set before the first
        	// lookup if missing resources must not crash.
        	if(!KaKaLibConfig.isReleaseMode)
        	    throw new RuntimeException("res:"+className+" "+name+" not found,put check the res folder");
        }
        return iD;
    }
    
    
    
    /**
     * Unlike the overload above, this one has no null check: a null context fails with a
     * NullPointerException.
     */
    public static int getResourseIdByName(Context context,String className,String name){
        int iD = context.getResources().getIdentifier(name, className, context.getPackageName());
        if(iD == 0){
        	KakaLibLog.Loge("Res", "res:"+className+" "+name+" not found,put check the res folder");
        	if(!KaKaLibConfig.isReleaseMode)
        	    throw new RuntimeException("res:"+className+" "+name+" not found,put check the res folder");
        }
        return iD;
    }
    
    
    
  /**
   * Every helper from here on picks one resource type and delegates. The int-taking ones go to the
   * null-tolerant overload; the two-argument ones below do not.
   */
  public static int getIdByName(Context context, String name, int inId) {
        return getResourseIdByName(context, "id", name,inId);
  }
  public static int getAnimByName(Context context, String name, int inId) {
      return getResourseIdByName(context, "anim", name,inId);
  }
  public static int getColorByName(Context context, String name, int inId) {
      return getResourseIdByName(context, "color", name,inId);
  }
  public static int getLayoutIdByName(Context context, String name, int inId) {
      return getResourseIdByName(context, "layout", name,inId);
  }
  public static int getRawIdByName(Context context, String name, int inId) {
      return getResourseIdByName(context, "raw", name,inId);
  }
  public static int getStyleableIdByName(Context context, String name, int inId) {
      return getResourseIdByName(context, "styleable", name,inId);
  }
  public static int getStringIdByName(Context context, String name, int inId) {
      return getResourseIdByName(context, "string", name,inId);
  }
  public static int getDrawableIdByName(Context context, String name, int inId) {
      return getResourseIdByName(context, "drawable", name,inId);
  }
  
  public static int getIdByName(Context context, String name) {
      return getResourseIdByName(context, "id", name);
  }
  public static int getAnimByName(Context context, String name) {
      return getResourseIdByName(context, "anim", name);
  }
  public static int getColorByName(Context context, String name) {
      return getResourseIdByName(context, "color", name);
  }
  public static int getLayoutIdByName(Context context, String name) {
      return getResourseIdByName(context, "layout", name);
  }
  public static int getRawIdByName(Context context, String name) {
      return getResourseIdByName(context, "raw", name);
  }
  public static int getStyleableIdByName(Context context, String name) {
      return getResourseIdByName(context, "styleable", name);
  }
  public static int getStringIdByName(Context context, String name) {
      return getResourseIdByName(context, "string", name);
  }
  public static int getDrawableIdByName(Context context, String name) {
      return getResourseIdByName(context, "drawable", name);
  }
  
}
