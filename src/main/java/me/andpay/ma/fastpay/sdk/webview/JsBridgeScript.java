package me.andpay.ma.fastpay.sdk.webview;

public class JsBridgeScript {

	public static String getBridgeScript(){
		StringBuilder jsBuilder = new StringBuilder();
		
		jsBuilder.append("var andpay={};");
		jsBuilder.append("var aps_webviewJsBridge;");
			
		jsBuilder.append("(function(){");
		jsBuilder.append("var invokeId=0;");
		jsBuilder.append("var invokeQueue=[];");
		jsBuilder.append("var invokeCallBacks={};");
		jsBuilder.append("aps_webviewJsBridge={");
		jsBuilder.append("invokeEvent:function(args,callback){");
		jsBuilder.append("try{");
		jsBuilder.append("invokeId++;");
		jsBuilder.append("args.invokeId=invokeId;");
		jsBuilder.append("invokeCallBacks[invokeId]=callback;");
		// AndroidInvoker exists only if native code registered an interface under that name, for
		// example through addJsInterface.
		jsBuilder.append("if(typeof(AndroidInvoker)!=\"undefined\"){");
		jsBuilder.append("AndroidInvoker.invokeNative(invokeId,JSON.stringify(args))");
		jsBuilder.append("}else{");
		jsBuilder.append("invokeQueue.push(JSON.stringify(args));");
		jsBuilder.append("window.location.href=\"jsinvoke://\"");
		jsBuilder.append("}");
		jsBuilder.append("}catch(e){");
		jsBuilder.append("callback(e)");
		jsBuilder.append("}finally{}},");
		
		jsBuilder.append("nativeFetchEvents:function(){");
		// An empty queue gives an empty string; otherwise the queued JSON texts are joined into
		// one JSON array and the queue is cleared.
		jsBuilder.append("if(!invokeQueue.length){");
		jsBuilder.append("return\"\"");
		jsBuilder.append("}");
		jsBuilder.append("var json=\"[\"+invokeQueue.join(\",\")+\"]\";");
		jsBuilder.append("invokeQueue.length=0;");
		jsBuilder.append("return json},");
		
		jsBuilder.append("nativeCallBack:function(invokeId_,response){");
		// A call number with no stored callback, or one already answered, is ignored.
		jsBuilder.append("var callback=invokeCallBacks[invokeId_];");
		jsBuilder.append("if(callback){");
		jsBuilder.append("callback(null,response);");
		jsBuilder.append("invokeCallBacks[invokeId_]=null;");
		jsBuilder.append("delete invokeCallBacks[invokeId_]");
		jsBuilder.append("}},");
		
		jsBuilder.append("InvokeModel:function InvokeModel(){");
		jsBuilder.append("this.service=\"\";");
		jsBuilder.append("this.action=\"\";");
		jsBuilder.append("this.para;");
		jsBuilder.append("this.userInfo},");
		jsBuilder.append("}})();");
		
		//各种interface
		//No1.定位
		jsBuilder.append(buildApiMethod("getLocation", false));
		//No2.手机设备信息
		jsBuilder.append(buildApiMethod("deviceInfo", false));
		//No3.缓存
		jsBuilder.append(buildApiMethod("cacheData", true));
		//No4.获取缓存
		jsBuilder.append(buildApiMethod("getCacheData", true));
		//No5.发送事件
		jsBuilder.append(buildApiMethod("onFastPayEvent", true));
		//6.支付
		jsBuilder.append(buildApiMethod("yilianPay", true));
		//7.关闭WebView
		jsBuilder.append(buildApiMethod("closeWebView", false));
		//8.自定义拍照
		jsBuilder.append(buildApiMethod("takePhoto", true));
		
		// Defines window.goBack, which prefers a page-supplied ionicGoBack over history.back().
		jsBuilder.append(";window.goBack = function(){"
				+"if(window.ionicGoBack){"
				+"window.ionicGoBack()"
				+"}else{"
				+"window.history.back();"
				+"}};");
		
		return jsBuilder.toString();
	}
	
	/**
	 * For ("cacheData", true) this yields a function taking (para, callback) that sets action to
	 * 'cacheData', wraps para in a one-element array and calls invokeEvent; without a parameter
	 * the function takes only callback and para stays unset.
	 */
	private static String buildApiMethod( String actionName,boolean hasParamter ){
		StringBuilder builder = new StringBuilder( 64 );
		
		builder.append( "andpay." ).append( actionName ).append( "=function(" );
		if( hasParamter ){
			builder.append( "para," );
		}
		builder.append( "callback){" ).append( "var invokeModel=new aps_webviewJsBridge.InvokeModel();" )
			.append( "invokeModel.action='" ).append( actionName ).append( "';" );
		if( hasParamter ){
			builder.append( "invokeModel.para=[para];" );
		}
		
		builder.append( "aps_webviewJsBridge.invokeEvent(invokeModel,callback)};" );
		
		return builder.toString();
	}
}
