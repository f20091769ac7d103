/*
 * Moves chat-message attachments between the device and the file server and reports each outcome
 * through a HandleListener. uploadHandle hands image and voice messages to an UploadTask on the
 * shared thread pool. The task posts the local file with the sender id and, on success, copies the
 * server URLs into the message content. downloadHandle fetches only voice files, through a
 * FileDownLoader whose callback finds the waiting ChatItem in the shared data map and fills in the
 * local path. Upload callbacks for image and voice run on a pool thread.
 */
package com.calbedor.dealers.im.filehandle;

import android.os.Bundle;

import com.calbedor.dealers.im.Config;
import com.calbedor.dealers.im.jsonparser.ImageUriParser;
import com.calbedor.dealers.im.jsonparser.VoiceUriParser;
import com.calbedor.dealers.im.model.Chat;
import com.calbedor.dealers.im.model.ChatItem;
import com.calbedor.dealers.im.model.Image;
import com.calbedor.dealers.im.model.Voice;
import com.calbedor.dealers.im.utils.FileDownLoader;
import com.calbedor.dealers.im.utils.StringUtils;
import com.calbedor.dealers.im.utils.ThreadPool;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.JsonParser;
import com.calbedor.dealers.volley.utils.PostFileHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.jivesoftware.smack.packet.Message;

public class ChatItemFileEngine {
	
	/**
	 * Callbacks for transfer results; success is also reported as true for message types that need
	 * no transfer.
	 */
	public interface HandleListener{
		void onDownloadedHandle(final boolean success,final ChatItem chatItem);
		void onUploadHandled(final boolean success,final ChatItem chatItem);
	}
	
	private ExecutorService thread;
	private HandleListener listener ;
	private FileDownLoader fileDownLoader;
	/**
	 * Voice downloads in flight, keyed by the hash of the voice URL, so the downloader's integer
	 * load code can be mapped back to its ChatItem.
	 */
	private  Map<Integer, Object> data = new HashMap<Integer, Object>();
	public ChatItemFileEngine(final HandleListener listener ){
		this.listener = listener ;
		thread = ThreadPool.getInstance();
		fileDownLoader  =new FileDownLoader(new FileDownLoader.Callback() {
			@Override
			public void onStarted(int loadcode) {
				
			}

			@Override
			public void onProgress(int loadcode, long length, long position) {
			}

			@Override
			public void onError(int loadcode) {
				// Removing the entry hands the item to the listener and also drops the finished
				// download from the map.
				listener.onDownloadedHandle(false, (ChatItem)data.remove(loadcode));
			}
			@Override
			public void onCompled(int loadcode, File file) {
				ChatItem chatItem = (ChatItem)data.remove(loadcode);
				// Only voice downloads are ever started, so the content is cast to Voice and given
				// the downloaded file's absolute path.
				Voice voice = (Voice) chatItem.getChat().getContent();
				voice.setPath(file.getAbsolutePath());
				listener.onDownloadedHandle(true, chatItem);
			}
		});
		
	}
	
	/**
	 * 上传
	 * @param chatItem 消息体
	 */
	public void uploadHandle(final ChatItem chatItem){
		Chat ahMessage = chatItem.getChat();
		final Message.Type type = ahMessage.getType();
		// Only image and voice messages carry a file; any other type is reported as uploaded at
		// once, with no pool work.
		if(type == Message.Type.ah_image || type == Message.Type.ah_voice){
			thread.submit( new UploadTask(chatItem,listener));
		}
		else{
			listener.onUploadHandled(true, chatItem);
		}
	}
	
	class UploadTask implements Runnable{

		private HandleListener listener ;
		private ChatItem chatItem;
		
		public UploadTask(ChatItem chatItem ,HandleListener listener ){
			this.chatItem = chatItem;
			this.listener = listener;
		}
		
		@Override
		public void run() {
			Chat ahMessage = chatItem.getChat();
			Bundle bundle = new Bundle();
			// The sender id comes from the message's from-JID and is sent as the "imId" form
			// field.
			String senderId=StringUtils.getPhoneNumber(ahMessage.getFromJID());
			bundle.putString("imId", senderId);
			switch (ahMessage.getType()) {
			case ah_image:
				final String uploadFileUri = "http://upload.example:84/openfireService/uploadImageFile.action";
				Image image = (Image)ahMessage.getContent();
				Response response = getResponse(uploadFileUri, ImageUriParser.class, bundle,new File(image.getLocalPath()));
				// Any non-zero code counts as failure, including the 1 that getResponse builds
				// when posting or parsing throws; the message content is then left unchanged.
				if(response.getReturnCode() != 0) {
					listener.onUploadHandled(false, chatItem);
				}else{
					// The parsed result is an Image holding server URLs; only the original and
					// small URLs are copied into the message's own Image.
					Image imageGet = (Image)response.getResult();
					image.setOriginalUrl(imageGet.getOriginalUrl());
					image.setSmallUrl(imageGet.getSmallUrl());
					listener.onUploadHandled(true, chatItem);
				}
				break;
			case ah_voice:
				final String uploadVoiceFileUri = "http://upload.example:84/openfireService/uploadVoiceFile.action";
				Voice voice = (Voice)ahMessage.getContent();
				Response voiceResponse = getResponse(uploadVoiceFileUri, VoiceUriParser.class, bundle,new File(voice.getPath()));
				if(voiceResponse.getReturnCode() != 0) {
					listener.onUploadHandled(false, chatItem);
				}else{
					// Only the server URL from the parsed Voice is copied; the local path stays as
					// it was.
					Voice voiceGet = (Voice)voiceResponse.getResult();
					voice.setUrl(voiceGet.getUrl());
					listener.onUploadHandled(true, chatItem);
				}
				break;
			// uploadHandle submits only image and voice items, so this branch is not reached from
			// it; it would give no callback at all.
			default:
				break;
			}
		}
		
	}
	
	
	/**
	 * The parser class is created by reflection, so it needs an accessible no-argument
	 * constructor. The file is added to the same bundle under "myfile", the multipart reply is
	 * decoded as UTF-8, and the result is parsed. Any exception becomes a Response with code 1 and
	 * an error message, so callers only check the return code.
	 */
	private  Response getResponse(final String uploadFileUri,Class<?> clazz,Bundle bundle,File file){
		Response response;
		try {
			JsonParser jsonParser = (JsonParser) clazz.newInstance();
			bundle.putSerializable("myfile", file);
			byte[] reply = PostFileHelper.postPart(uploadFileUri ,bundle);
			response = jsonParser.parser(new String(reply, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			response = new Response(1,"文件上传失败！",null);
		}
		return response;
	}
	
	/**
	 * 下载
	 * @param chatItem 消息体
	 */
	public void downloadHandle(final ChatItem chatItem){
		if(chatItem.getChat().getType() == Message.Type.ah_voice){
			Voice voice  = (Voice)chatItem.getChat().getContent();
			// The URL hash is both the map key and the load code, so the downloader callback can
			// find this item; files go to the configured voice receive directory.
			data.put(voice.getUrl().hashCode(), chatItem);
			fileDownLoader.loadFromUrl(voice.getUrl().hashCode(), Config.getDir(Config.Dir.imVoiceReciveDir), voice.getUrl());
		}else{
			// Messages other than voice need no download and are reported as successful at once.
			listener.onDownloadedHandle(true, chatItem);
		}
	}

	
	
}
