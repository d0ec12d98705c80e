/*
 * Turns a list of photo files into one upload batch for a task. doInBackground runs
 * filecontentTobase64encode, which skips photos already recorded as queued for the task, decodes
 * each remaining file, rotates it by its EXIF orientation, scales it, and re-encodes it as a
 * Base64 JPEG at quality 50. buildPostToSend joins the batch into XML arrays and has
 * PhotoAttachmentAsync build the request body. It stores the body in the local queue and posts it
 * only when tools.IsInternet reports a connection. onPostExecute then calls the activity callback,
 * whatever the outcome.
 */
package com.belbelor.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.belbelor.R;
import com.belbelor.activity.ActivityPhoto;
import com.belbelor.database.BelbeLorContentProviderSecond;
import com.belbelor.model.TaskAttachmentDisplay;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoEncodingAsync extends AsyncTask<String ,Void,String>  {

	/**
	 * Invoked on the UI thread once the background work ends, including when it threw.
	 */
	private ActivityPhoto.UpPhotoCallback mupPhotoCallback;
	Context myCtx;
	private List<Uri> myUri;
	private String myTaskid;
	
	public PhotoEncodingAsync(ActivityPhoto.UpPhotoCallback c,Context ctx,List<Uri> listuri,String taskid){
		this.mupPhotoCallback = c;
		this.myCtx = ctx;
		this.myUri = listuri;
		this.myTaskid=taskid;
	}
	//do in background run the encoding and upload
	@Override
	protected String doInBackground(String... params)  {
		try {
			String result="";
			// The returned attachment list is discarded; doInBackground yields "" on completion
			// and null when an exception escapes, and onPostExecute ignores both.
			filecontentTobase64encode(myUri,myTaskid);		
		    return result;
	        
	    } catch (Exception e) {
	        Log.e("ASYNCTASK", "ASYNC EXCEPTION");
	    }
		return null;        
	}    
	    //handle the result - a single string
	    @Override //runs on UI thread
	    protected void onPostExecute(String result) {
	    	//activity connector call
	    	mupPhotoCallback.onUpPhotoTaskDone();
    }
	    /***************************************************/
		/*Retrieve photo path from uri and encode to string*/
		/*checking file size*/
		/*build XML post*/
		/*insert*/
		/***************************************************/
	public ArrayList<TaskAttachmentDisplay> filecontentTobase64encode(List<Uri> uriarray, final String referenceid) {
		ArrayList<TaskAttachmentDisplay> taskattachments = new ArrayList<TaskAttachmentDisplay>();
		int i;
		 // An empty list runs no iteration and leads to the "already sent" toast.
		 for(i=0; i<=uriarray.size()-1;i++){		
			 // A photo whose full path is already recorded for this task with queued above 0 is
			 // skipped.
			 if(!photoExist(myCtx,uriarray.get(i).getPath(),referenceid,1)){
			 Uri uri = uriarray.get(i);
	         File fileSource = new File(uri.getPath());
	        
	         TaskGetAttachment tga = new TaskGetAttachment();
	         // Only the file name returned by TaskGetAttachment is kept for the server request and
	         // the queue.
	         final String filename = tga.splitAndroidPathFile(fileSource.getPath(),"100");//folder for mobile pic path 
	         String afterCompress="";
	         // A missing or empty file, or one that does not decode as an image, still produces an
	         // entry, with an empty body and size "0".
	         if(fileSource.exists() && fileSource.length() > 0){
		     Bitmap b = getExif(fileSource);
		     ByteArrayOutputStream output = new ByteArrayOutputStream();
	         // A null bitmap leaves the stream empty, giving an empty Base64 body.
	         if (b != null) b.compress(Bitmap.CompressFormat.JPEG, 50, output);
		     byte[] imageInByte =  output.toByteArray();		     
		     afterCompress = Base64.encodeToString(imageInByte, Base64.DEFAULT);			 	    
	         }else
	        	 afterCompress = "";
		     // Decoding the Base64 text back to bytes recovers the JPEG length used as filesize; a
		     // 120000-byte JPEG becomes roughly 160000 Base64 characters, but filesize is
		     // "120000".
		     final byte[] bytefile = Base64.decode(afterCompress, Base64.DEFAULT);		     
		     ByteArrayOutputStream outputStream = new ByteArrayOutputStream( );
		     try {
				 outputStream.write( bytefile );
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}finally {
				// The entry is built in finally, so it is added even if writing the bytes fails.
				final TaskAttachmentDisplay ta = new TaskAttachmentDisplay();
				final String filesize = Long.toString(outputStream.size());				
				ta.setFilename(filename);
			    ta.setFile(afterCompress);
				ta.setFilesize(filesize);
				ta.setTaskid(referenceid);
				ta.setExtention("jpg");
				taskattachments.add(ta); 
		     }			
		 }
		 }
		// Only photos not already queued reach the upload; if every one was skipped, nothing is
		// sent or stored.
		if(taskattachments.size()>0){
			buildPostToSend(myCtx,taskattachments,myTaskid);
		}else{
			showToast(myCtx,"Pictures already sent to server");
		}
		 return taskattachments;
	}

	/** The encoding runs on a background thread, so its toasts are shown from the main thread. */
	private static void showToast(final Context ctx, final String text) {
		// Posting to a Handler on the main looper puts the toast on the UI thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Queries photo rows with queued above "0" whose filename and taskid equal the arguments; any
	 * matching row means the photo counts as already queued or sent.
	 */
	public boolean photoExist(Context context, String filename, String referenceid,int queued){
		boolean exist = false;
		
		String[] PHOTO_PROJECTION = new String[] {
	    		"filename",
	    		"taskid"
  				};
		 	
		String[] PHOTO_ARGS = {"0",filename,referenceid
				};

		 String PHOTO_SELECTION ="";
		        	PHOTO_SELECTION="queued > ? AND "	         	
		        	+ "filename =? AND "		         	
		         	+ "taskid =? ";	       
	        
	    Cursor mImagesCursor = context.getContentResolver().query(BelbeLorContentProviderSecond.CONTENT_URI_PHOTO,
	    		PHOTO_PROJECTION, PHOTO_SELECTION,PHOTO_ARGS, null);

	    if(mImagesCursor.getCount()>0){
	    	exist=true;
	    }else{
	    	exist= false;
	    }
	    mImagesCursor.close();
		
		return exist;
	}
	/**
	 * rotates the picture according to its exif orientation and scales it to 40%
	 * @param fileSource
	 * @return Bitmap or NULL
	 */
	public Bitmap getExif(File fileSource) {
		// decodeFile returns null for an unreadable or non-image file.
		Bitmap compressBitmap = BitmapFactory.decodeFile(fileSource.getPath());
		 try {
			 	int w;
			 	int h;
			 	ExifInterface exif = new ExifInterface(fileSource.getAbsolutePath());
			 	// EXIF values 6, 3 and 8 rotate by 90, 180 and 270 degrees; any other value keeps
			 	// the identity matrix.
			 	int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
			 	Log.d("EXIF", "Exif: " + orientation);
			 	Matrix matrix = new Matrix();
			 	if (orientation == 6) {
			 		matrix.postRotate(90);
			 	}
			 	else if (orientation == 3) {
			 		matrix.postRotate(180);
			 	}
			 	else if (orientation == 8) {
			 		matrix.postRotate(270);
			 	}	
			 	//undefined orientation, or a file that does not decode: keep the bitmap as it is
			 	if(orientation==0 || compressBitmap==null){
			 		return compressBitmap;		 		
			 	}
			 	// Every other case, including normal orientation 1, is rotated and then scaled to
			 	// 40% per side with truncation; a 4000x3000 photo with orientation 6 becomes
			 	// 3000x4000 and then 1200x1600.
			 	compressBitmap = Bitmap.createBitmap(compressBitmap, 0, 0, compressBitmap.getWidth(), compressBitmap.getHeight(), matrix, true); 
			 	w = (int) (compressBitmap.getWidth() * 0.4);
			 	h = (int) (compressBitmap.getHeight() * 0.4);			 		
				return Bitmap.createScaledBitmap(compressBitmap, w, h,true);		
		 
		  } catch (IOException e) {
		    	e.printStackTrace();
		        }
		// Reached only when reading EXIF throws; the decoded bitmap is dropped and the photo gets
		// an empty body.
		return null;	    	
	}
	
	private  void buildPostToSend(Context ctx,ArrayList<TaskAttachmentDisplay> listta,String refid){
	 	int ibl;
	 	String referenceid =refid;
	 	String buildFilenameArray = "";
	 	final List<String> filenameArray = new ArrayList<String>();
	 	final List<String> filesizeArray = new ArrayList<String>();
	 	final List<String> fileBodyArray = new ArrayList<String>();
	 	final List<String> extensionArray = new ArrayList<String>();
	 	//the tag id is fixed
	 	final List<String> tagIdArray = new ArrayList<String>(); 
	 	final List<String> descriptionArray = new ArrayList<String>(); 
	 			 	
 
		 	// Builds parallel lists with one entry per attachment, using the fixed extension
		 	// "jpg", tag "101" and description text "null".
		 	for(ibl=0;ibl<= listta.size()-1; ibl++){		 		
		 		filenameArray.add(listta.get(ibl).getFilename());		 		
		 		filesizeArray.add(listta.get(ibl).getFilesize());
		 		fileBodyArray.add(listta.get(ibl).getFile());
		 		extensionArray.add("jpg");		 		
		 		tagIdArray.add("101");
		 		descriptionArray.add("null");		 		
		 		// referenceid ends as the last attachment's task id; every entry carries the same
		 		// id set in filecontentTobase64encode.
		 		referenceid=listta.get(ibl).getTaskid();
		 		// Names are joined with "__,__" and no trailing separator: a, b and c give
		 		// a__,__b__,__c, which AsyncUpdateTaskOption splits again.
		 		buildFilenameArray=buildFilenameArray+listta.get(ibl).getFilename();
		 		if (ibl<listta.size()-1){
		 			buildFilenameArray=buildFilenameArray+"__,__";
		 		}		 		
		 	}

			// Each list goes to tools.BuildXmlArrayWithTypeString with its parameter name; the six
			// fragments are what buildInsertionString places in order.
			String filenameList = tools.BuildXmlArrayWithTypeString(filenameArray, "p_filename");
			String filesizeList = tools.BuildXmlArrayWithTypeString(filesizeArray, "p_filesize");
			String fileBodyList = tools.BuildXmlArrayWithTypeString(fileBodyArray, "p_filebody");
			String extensionList = tools.BuildXmlArrayWithTypeString(extensionArray, "p_fileextension");
			String tagIdList = tools.BuildXmlArrayWithTypeString(tagIdArray, "p_tagid");
			String descriptionList = tools.BuildXmlArrayWithTypeString(descriptionArray, "p_description");

					//create insert statement with PhotoAttachmentAsync
					final PhotoAttachmentAsync pa = new PhotoAttachmentAsync();	
					String buildedstring = pa.buildInsertionString(ctx,  filenameList,
							 filesizeList,  extensionList,  fileBodyList,
							 tagIdList,  descriptionList,  referenceid);
					final String toParse = buildedstring;
					// One timestamp goes to both the queue row and the upload task, which deletes
					// that row on success.
					final long timestamp = System.currentTimeMillis();
					/*insert in db queue*/
					pa.InsertInPhotoQueue(ctx, toParse, timestamp, buildFilenameArray, referenceid);
					
					/*try to add to server JSON*/
					if(tools.IsInternet(ctx))
					{
						// The batch is queued before any upload is tried, so an offline batch
						// stays stored.
						pa.insertAttachment(ctx, toParse, timestamp, buildFilenameArray, referenceid);
						}
					else{
						final String Picoffline = ctx.getResources().getString(R.string.picture_noconn_queued);
						showToast(ctx, Picoffline);
						}
				// Runs whether or not the upload started, with the same row type 1 written by
				// InsertInPhotoQueue.
				tools.getCountRowQueued(ctx, 1);
	}	
}
