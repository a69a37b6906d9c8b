/*
 * Loads images into ImageView instances with Glide, caching decoded resources on disk and logging
 * each step. loadBackgroundImage is the entry point for backgrounds: it shows the bundled local_bg
 * drawable when no URL is given. Otherwise it delegates to loadImage with local_bg as both the
 * placeholder and the error image. loadImage builds one Glide request and attaches a listener that
 * only logs outcomes and schedules a delayed check, then submits the request to the view.
 */
package com.priratra.chengziqipao.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.priratra.chengziqipao.R

/**
 * 图片加载工具类
 */
object ImageLoaderUtils {
    
    /**
     * 加载背景图片
     * @param context 上下文
     * @param url 图片URL
     * @param imageView 目标ImageView
     */
    @JvmStatic
    fun loadBackgroundImage(
        context: Context,
        url: String?,
        imageView: ImageView
    ) {
        Log.d("ImageLoaderUtils", "loadBackgroundImage调用 - URL: $url")
        
        // Null and empty URLs skip Glide entirely and show local_bg at once.
        if (url.isNullOrEmpty()) {
            Log.w("ImageLoaderUtils", "图片URL为空，使用本地背景图片")
            imageView.setImageResource(R.drawable.local_bg)
            return
        }
        
        Log.d("ImageLoaderUtils", "开始加载背景图片: $url")
        
        loadImage(
            context = context,
            imageUrl = url,
            imageView = imageView,
            placeholderRes = R.drawable.local_bg,
            errorRes = R.drawable.local_bg
        )
    }
    
    /**
     * 通用图片加载方法
     * @param context 上下文
     * @param imageUrl 图片URL
     * @param imageView 目标ImageView
     * @param placeholderRes 占位图资源ID
     * @param errorRes 错误图资源ID
     */
    @JvmStatic
    fun loadImage(
        context: Context,
        imageUrl: String?,
        imageView: ImageView,
        placeholderRes: Int? = null,
        errorRes: Int? = null
    ) {
        Log.d("ImageLoaderUtils", "loadImage调用 - URL: $imageUrl, ImageView: ${imageView.hashCode()}")
        
        // Without a placeholder, an empty URL returns with the view's current image untouched, so
        // whatever it showed before stays.
        if (imageUrl.isNullOrEmpty()) {
            if (placeholderRes != null) {
                Log.d("ImageLoaderUtils", "URL为空，设置占位图")
                imageView.setImageResource(placeholderRes)
            }
            return
        }
        
        // DiskCacheStrategy.RESOURCE stores only the decoded result on disk, not the original
        // download; this options object repeats the strategy already set on the builder.
        val requestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        
        val glideRequest = Glide.with(context)
            .load(imageUrl)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .apply(requestOptions)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: com.bumptech.glide.request.target.Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    Log.e("ImageLoaderUtils", "图片加载失败: $imageUrl", e)
                    return false // 让Glide继续处理，显示错误图
                }
                
                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: com.bumptech.glide.request.target.Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    Log.d("ImageLoaderUtils", "图片加载成功: $imageUrl")
                    Log.d("ImageLoaderUtils", "资源类型: ${resource.javaClass.simpleName}")
                    Log.d("ImageLoaderUtils", "资源是否有效: ${resource.isVisible}")
                    Log.d("ImageLoaderUtils", "资源透明度: ${resource.alpha}")
                    
                    // 2秒后再次检查ImageView当前显示的drawable是否为加载结果
                    Handler(Looper.getMainLooper()).postDelayed({
                        // Runs on the main thread 2000 ms after success and keeps imageView and
                        // resource referenced until then; the identity check is false if the view
                        // has since been given any other drawable.
                        try {
                            val currentDrawable = imageView.drawable
                            Log.d("ImageLoaderUtils", "2秒后检查 - 当前drawable: $currentDrawable")
                            Log.d("ImageLoaderUtils", "2秒后检查 - 是否匹配: ${currentDrawable === resource}")
                        } catch (e: Exception) {
                            Log.e("ImageLoaderUtils", "延迟检查异常", e)
                        }
                    }, 2000)
                    
                    // Returning false lets Glide set the resource on the target itself.
                    return false
                }
            })
        
        // 设置占位图和错误图
        placeholderRes?.let { 
            Log.d("ImageLoaderUtils", "设置占位图")
            // Placeholder and error images go on the builder after the listener but before into,
            // which is the point where the request is built.
            glideRequest.placeholder(it) 
        }
        errorRes?.let { 
            Log.d("ImageLoaderUtils", "设置错误图")
            glideRequest.error(it) 
        }
        
        // Starts the asynchronous load; Glide first clears any earlier request aimed at this same
        // view.
        glideRequest.into(imageView)
        
        // Logged immediately after submission; success or failure is reported later by the
        // listener.
        Log.d("ImageLoaderUtils", "Glide请求已提交")
    }
}
