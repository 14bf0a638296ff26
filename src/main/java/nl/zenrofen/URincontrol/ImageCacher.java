/*
 * Loads an image by URL on an AsyncTask, using the app's files directory as a cache. Each get
 * method stores the request and calls execute, so an instance serves one request; an AsyncTask
 * cannot be executed a second time. doInBackground reuses a cached file named after the last URL
 * path segment, or downloads the image and saves it as a JPEG. onPostExecute then shows the bitmap
 * in the given ImageView, or recycles it when there is no view. The img field carries the bitmap
 * between getImage, saveImg and both task steps.
 */
package nl.zenrofen.URincontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageCacher extends AsyncTask{

	private String requestUrl;
	private Context context;
	private ProgressBar spinner;
	private ImageView view;
	private Boolean noView = false;
	private Bitmap img;
	
	public void get(String requestUrl, ImageView view, 
	         Context context){
		this.requestUrl = requestUrl;
		this.view = view;
		this.context = context;
		
		if(this.requestUrl != null){
			// The cache key is the text after the last '/'. For /img/photo 1.jpg the file is photo
			// 1.jpg, and two URLs ending in the same segment share one file.
			String filename = this.requestUrl.substring(this.requestUrl.lastIndexOf('/')+1, this.requestUrl.length());
			Log.d("offer", "spinner");
			// A cached copy is shown at once. The task still runs and decodes a separate bitmap
			// for onPostExecute.
			if(getImage(filename)){
				view.setImageBitmap(img);
			}
			//execute for image in background, could have it from memory.
			noView = false;
			execute();
		}
	}
	public void get(String requestUrl){
		this.requestUrl = requestUrl;
		// With no view to show it in, the image is only kept in the app's files directory.
		this.context = AppData.getInstance().context;
		if(this.requestUrl != null){
			//execute for image in background, could have it from memory.
			noView = true;
			execute();
		}
	}
	@Override
	protected Object doInBackground(Object... params) {
		try {
			
			String filename = this.requestUrl.substring(this.requestUrl.lastIndexOf('/')+1, this.requestUrl.length());

			
			if(!getImage(filename)){
				Log.w("offer", "get image "+requestUrl);
				// Spaces become %20 only in the request; the file name keeps them.
				URL url = new URL(requestUrl.replace(" ", "%20"));
	            
	            final URLConnection connection = url.openConnection();
	            if(img != null && !img.isRecycled()){
	            	System.gc();
	            }
	            InputStream input = connection.getInputStream();
	            img = BitmapFactory.decodeStream(input);
	            input.close();

				// Saved at JPEG quality 70, so the cached file is a re-encoded image, not the
				// downloaded bytes.
				saveImg(filename);
			} 
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	 @Override
     protected void onPostExecute(Object result) {
		if(!noView){
			//clean bitmapDrawable
			if(view != null){
				try {
					// Recycles the bitmap the view was showing, such as the one set in get from
					// the cache. img is a separate decode, so it is not affected.
					BitmapDrawable bd = (BitmapDrawable) view.getDrawable();
					if(bd != null &&bd.getBitmap() != null && !bd.getBitmap().isRecycled()) {
					    bd.getBitmap().recycle();
					    view.setImageDrawable(null);
					    System.gc();
					}
	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			view.setImageBitmap(img);
			Log.d("offer", "set img, hide spinner");
	        if(spinner != null){
	        	spinner.setVisibility(View.GONE);
	        }
		} else {
			// Prefetch path: a cache hit leaves img decoded, so it is released here. After a
			// download, saveImg has already recycled img and set it to null.
			if(view == null && img != null && !img.isRecycled()){
				//clean bitmapDrawable
				img.recycle();
				img = null;
				
				System.gc();
			}
		}
	}
	 
	public void saveImg(String fileName){
		if(fileName != null && context != null && img != null){
			try {
				File f=new File(context.getFilesDir(), fileName);
				FileOutputStream fos = new FileOutputStream(f);
	 		    img.compress(Bitmap.CompressFormat.JPEG, 70, fos);
	 		    fos.close();
	 		    
	 		    if(view == null && noView){
						if(!img.isRecycled()) {
						    img.recycle();
						    img = null;
						    System.gc();
						}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public Boolean getImage(String fileName){
		if(fileName != null && context != null){
			File f=new File(context.getFilesDir(), fileName);
			String path = f.getAbsolutePath();
			Log.w("offer", "get image "+path+" filename"+fileName);
			// decodeFile returns null for a missing or undecodable file, which counts as a cache
			// miss.
			img = BitmapFactory.decodeFile(path);
			if(img == null){
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
		
	}
}
