/*
 * Sends HTTP GET requests and packs each outcome into a RequestCallBackInfo holding a success
 * flag, status code, error text and response body. RunGetHttp opens a HttpURLConnection through
 * getConnectionHelper and reads it in explanHttpResponse. If that yields a status other than 200
 * or -1, and Tool reports network type 4, it retries through Apache HttpClient using the proxy in
 * Constant.WAP_PROXY. Connect and read timeouts are instance state: SetTimerOut fixes them,
 * otherwise RunGetHttp applies 10000 ms to both before opening. IsGetResultData decides whether
 * bodies are read. ExplainRequestInfo pulls tagged fields out of a returned body by plain
 * substring search, and PostParameter/PostParameterArray hold key/value pairs marked as file or
 * not.
 */
package com.dorlatix.newAndroidzb;

import android.net.Proxy;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpNet
{
  /**
   * Milliseconds; the starting value of both instance timeouts until SetTimerOut or setTimerOut
   * replaces them.
   */
  public static int NetworkDefaultTimeout = 15 * 1000;


  /**
   * Returns 10000 ms when IsGetNetwork is true and 15000 ms otherwise; setTimerOut uses this one
   * value for both connect and read timeouts.
   */
  public static int getNetWorkTimerout(boolean IsGetNetwork)
  {
    int nettimerout = IsGetNetwork ? 10000 : 15000;


    return nettimerout;
  }

  /**
   * Charset used to decode bodies when no encoding is given, and sent as the Charset request
   * header.
   */
  public static String SystemDataEncod = "UTF-8";
  public HttpNet()
  {
  }
  /**
   * Stays false until SetTimerOut runs; while false, RunGetHttp installs the 10000 ms GET timeouts
   * before each request.
   */
  boolean IsSetTimerOut = false;
  int ConnectionTimerOut = HttpNet.NetworkDefaultTimeout;
  int ConnectionResponseTimerOut = HttpNet.NetworkDefaultTimeout;
  /**
   * When false, explanHttpResponse judges success from the status code alone and the proxy path
   * skips the body.
   */
  public boolean IsGetResultData = true;
  PostParameterArray ContentProducer_PostParmes = null;
  /**
   * Appended after "boundary=" in the multipart Content-Type built by getConnectionHelper; with
   * the empty value the header ends right after the equals sign.
   */
  String BOUNDARY = "";
  String EndSplite = "\r\n";



  /**
   * Both values are in milliseconds and affect only connections and HttpParams built after the
   * call.
   */
  public void SetTimerOut(int aConnectionTimerOut, int aResponseTimerOut)
  {
    ConnectionTimerOut = aConnectionTimerOut;
    ConnectionResponseTimerOut = aResponseTimerOut;
    IsSetTimerOut = true;
  }
 /**
  * Defaults describe a failed request (false, 500) until one of the request paths overwrites them.
  */
 public static class RequestCallBackInfo
  {
    public RequestCallBackInfo()
    {

    }
    /// <summary>
    /// 请求是否成功
    /// </summary>
    public Boolean RequestStatus = false;
    /// <summary>
    /// 服务器响应代码
    /// </summary>
    public int ServerStatusCode = 500;
    /// <summary>
    /// 错误消息
    /// </summary>
    public String ErrorInfo = "";
    /// <summary>
    /// 服务器返回结果
    /// 失败时为自定义错误化信息
    /// </summary>
    public String ServerCallBackInfo = "";
    /// <summary>
    /// (文件上传)、下载保存的目标路径或要读取的文件路径(Server 绝对路径)
    /// </summary>
    public String ServerPathFilePath = "";



  }

  public static class PostParameter
  {
    /// <summary>
    /// 下载时为要传递的参数，上传时为接收后保存的文件名
    /// </summary>
    public String Key;
    /// <summary>
    /// 下载时为String类型的参数值，上传时为byte[]数据
    /// </summary>
    public Object Value;
    /// <summary>
    /// 是否是上传文件的参数
    /// </summary>
    public Boolean IsFile = false;


    public PostParameter()
    {

    }


    public PostParameter(String key, Object value)
    {
      setPostData(key, value);
    }


    public PostParameter(String key, Object value, boolean isFile)
    {
      setPostData(key, value, isFile);
    }

    public void setPostData(String key, Object value)
    {
      setPostData(key, value, false);
    }


    public void setPostData(String key, Object value, Boolean isFile)
    {
      Key = key;
      Value = value;
      IsFile = isFile;
    }

  }


  /**
   * IsFile turns true once any entry is added through add_PostDate(String, Object, Boolean) with
   * isFile true; entries added as ready PostParameter objects leave it unchanged.
   */
  public static class PostParameterArray
  {
    private java.util.ArrayList<PostParameter> list_P = new java.util.ArrayList<PostParameter>();

    public Boolean IsFile = false;

    public PostParameterArray()
    {

    }


    public PostParameterArray(PostParameter OnePostParmeter)
    {
      add_PostDate(OnePostParmeter);
    }


    public PostParameterArray(PostParameter[] listPostParmeter)
    {
      for (PostParameter item : listPostParmeter)
      {
        add_PostDate(item);
      }
    }


    public int getListSize()
    {


      return list_P.size();
    }




    /**
     * Out-of-range or negative indexes return null instead of throwing.
     */
    public PostParameter getPostData(int index)
    {
      if (index > -1 && list_P.size() > 0
            && index < list_P.size())
      {
        return list_P.get(index);
      }
      else
      {
        return null;
      }
    }


    public void add_PostDate(PostParameter obj)
    {
      list_P.add(obj);
    }





    /// <summary>
    /// 添加要上传或下载的字段
    /// </summary>
    /// <param name="key">参数</param>
    /// <param name="value">即内容</param>
    public void add_PostDate(String key, Object value)
    {
      add_PostDate(key, value, false);
    }


    /// <summary>
    /// 添加要上传或下载的字段
    /// </summary>
    /// <param name="key">参数</param>
    /// <param name="value">即内容</param>
    /// <param name="IsFile">是否是文件模式，上传时为true</param>
    public void add_PostDate(String key, Object value, Boolean isFile)
    {
      PostParameter pd = new PostParameter();
      pd.setPostData(key, value, isFile);
      if (isFile)
      {
        IsFile = true;
      }
      list_P.add(pd);
    }


    /**
     * Also drops the list reference, so no other member of this instance can be used after Clear.
     */
    public void Clear()
    {
      list_P.clear();
      list_P = null;
    }



    /**
     * Hands out the internal list itself, so changes made by the caller show up in this array.
     */
    public java.util.ArrayList<PostParameter> getParmesList()
    {

      return list_P;
    }

    /// <summary>
    /// 转换为数组
    /// </summary>
    /// <returns></returns>
    public PostParameter[] toArray()
    {
      PostParameter[] pa = new PostParameter[list_P.size()];
      for (int i = 0; i < list_P.size(); i++)
      {
        pa[i] = list_P.get(i);
      }
      return pa;
    }

  }
/// <summary>
    /// 获取远程数据时使用此类取返回的数据
   // /</summary>

   public static class ExplainRequestInfo
  {
    /**
     * Holds fields parsed from a server body; ReturnValue starts empty, Msg and GongGaoUpdateTimer
     * start null.
     */
    public ExplainRequestInfo()
    {

    }
    /// <summary>
    /// 返回值
    /// </summary>
    public String ReturnValue = "";
    /// <summary>
    /// 提示信息
    /// </summary>
    public String Msg = null;
    /// <summary>
     /// 检测更新时使用
    /// </summary>
    public String GongGaoUpdateTimer = null;

    /// <summary>
    /// 解释成功返回的Xml内容
    /// </summary>
    /// <param name="ServerCallBackInfo">要解释的Xml</param>
		/// <param name="ExplainType">要解释的方式</param>
    /// <returns>服务器响应的基本信息</returns>
    public static ExplainRequestInfo Explain(String ServerCallBackInfo,int ExplainType)
    {
		// Type 1 also reads the <upDate> element; any other type returns only the base fields.
		ExplainRequestInfo baseinfo = Explain_Base(ServerCallBackInfo);
		int sindex = 0;
		int eindex = 0;
		switch (ExplainType)
		{
			case 1://检测更新
				// A missing tag makes indexOf return -1, so sindex becomes 7 and eindex -1; the
				// eindex > sindex test then fails and GongGaoUpdateTimer stays null.
				sindex = ServerCallBackInfo.indexOf("<upDate>") + "<upDate>".length();
				eindex = ServerCallBackInfo.indexOf("</upDate>");
				if (eindex > sindex)
        {
          baseinfo.GongGaoUpdateTimer = ServerCallBackInfo.substring(sindex, eindex);
        }
      		break;
	  }
      return baseinfo;
    }
    /// <summary>
    /// 解释获取到的xml为对象格式信息
    /// </summary>
    /// <param name="ServerCallBackInfo">解释Xml数据</param>
    /// <returns></returns>
    static ExplainRequestInfo Explain_Base(String ServerCallBackInfo)
    {
      // Finds the first opening and closing tag by indexOf and takes the text between them, with
      // no XML parsing.
      ExplainRequestInfo baseinfo = new ExplainRequestInfo();

      // For "<retVal>0</retVal>", sindex is 8 and eindex 9, so ReturnValue is "0"; an empty or
      // missing element fails eindex > sindex and falls back to "1".
      int sindex = ServerCallBackInfo.indexOf("<retVal>") + "<retVal>".length();
      int eindex = ServerCallBackInfo.indexOf("</retVal>");
      if (eindex > sindex)
      {
        baseinfo.ReturnValue = ServerCallBackInfo.substring(sindex, eindex);//解释
      }
      else
      {
        baseinfo.ReturnValue = "1";
      }

      // A missing or empty <msg> element is replaced by a fixed network-error message.
      sindex = ServerCallBackInfo.indexOf("<msg>") + "<msg>".length();
      eindex = ServerCallBackInfo.indexOf("</msg>");
      if (eindex > sindex)
      {
        baseinfo.Msg = ServerCallBackInfo.substring(sindex, eindex);
      }
      else
      {
        baseinfo.Msg = "网络连接异常,请检查网络";
      }

      return baseinfo;
    }


  }

	/**
	 * Decodes with SystemDataEncod.
	 */
	public static String GetFileDataString(InputStream stream)
  {
    return GetFileDataString(stream, SystemDataEncod);
  }
  /**
   * Reads until read returns -1, 1024 bytes at a time, then decodes everything at once. It returns
   * null for a null stream or on any exception, including an unknown charset name, and leaves
   * closing the stream to the caller.
   */
  public static String GetFileDataString(InputStream stream,String Encod)
  {
    String CollString = null;
    if (stream != null)
    {
      if (Encod == null || Encod.equals(""))
      {
        Encod = SystemDataEncod;
      }
	  try
      {
        byte[] data = new byte[1024];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while (true)
        {
          int count = stream.read(data, 0, data.length);
          if (count == -1)
          {
            break;
          }
          else
          {
            bos.write(data, 0, count);
          }
        }
          CollString=bos.toString(Encod);
      }
      catch (Exception HTTP_FX)
      {
        CollString = null;
      }
    }
    return CollString;

  }
 
   void setTimerOut(boolean IsGetNetwork)
  {
      // Uses the same value for connect and read timeouts.
      SetTimerOut(getNetWorkTimerout(IsGetNetwork), getNetWorkTimerout(IsGetNetwork));
  }

   /// <summary>
  /// 发起一个http GET请求 with aGetUrl
  /// </summary>
  /// <param name="aGetUrl">请求的URL</param>
  public RequestCallBackInfo RunGetHttp(String aGetUrl)
  {
      // The result always comes back in pcb; exceptions are recorded in it rather than thrown.
      RequestCallBackInfo pcb =new RequestCallBackInfo(); 
	  try
	  {
		  HttpClient httpClient = null;
		 
	      if (!IsSetTimerOut)
	      {
	        setTimerOut(true);
	      }

	      // A null connection here makes explanHttpResponse store the start-failure text and
	      // return -1.
	      HttpURLConnection conn = getConnectionHelper(aGetUrl, false);
	      if (conn != null)
	      {
	        // getConnectionHelper enables output for every connection; a GET sends no body, so it
	        // is switched off here.
	        conn.setDoOutput(false);
	      }
	      int resul = explanHttpResponse(pcb, conn);
	      // The proxy fallback runs only for a real non-200 status, for example 404. It is skipped
	      // for -1 (no connection or an exception), for 200, or when the request already
	      // succeeded.
	      if (resul == -1 ||resul==HttpURLConnection.HTTP_OK||pcb.RequestStatus)
	      {

	      }
	      else
	      {
	    	  // Called before reading Tool.PhoneCurrentNetType, which picks whether the proxy
	    	  // retry runs.
	    	  Tool.netWorkChange();
	          if( Tool.PhoneCurrentNetType==4)
	          {
	        	  HttpParams httpParameters = getHttpParameter();
            // The post-decrement lets the loop body run at most twice.
            int requestcount = 2;
            // 经代理重新请求，状态码非200时最多再试一次
            while (requestcount-- > 0)
            {
              try
              {
                httpClient = new DefaultHttpClient(httpParameters);

						          // WAP_PROXY must be "host:port"; any other form makes split
						          // indexing or parseInt throw, which the inner catch records
						          // before it leaves the loop.
						          HttpHost proxy = new HttpHost(com.dorlatix.newAndroidzb.uitl.Constant.WAP_PROXY.split(":")[0], Integer.parseInt(com.dorlatix.newAndroidzb.uitl.Constant.WAP_PROXY.split(":")[1]), "http");
							        // The request is sent to the host and port from
							        // android.net.Proxy, with WAP_PROXY set as the default route.
							        HttpHost target = new HttpHost(Proxy.getDefaultHost(),Proxy.getPort(ApplicationBase.ThisApp));
                httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);

                HttpGet httpGet = new HttpGet(aGetUrl);

			          	HttpResponse httpResp =httpClient.execute(target,httpGet);
                int httpStateCode = httpResp.getStatusLine().getStatusCode();

				          // A non-200 reply shuts the client down and tries once more; after two
				          // failures, pcb keeps what explanHttpResponse wrote.
				          if (httpStateCode != HttpURLConnection.HTTP_OK)
                {
                  httpClient.getConnectionManager().shutdown();
                  continue;
                }
                if (IsGetResultData)
                {
                  // Always decoded as UTF-8. Both <br/> forms and all line breaks are stripped,
                  // the same cleanup explanHttpResponse does, so Explain sees a single line.
                  pcb.ServerCallBackInfo = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
							    if (pcb.ServerCallBackInfo.indexOf("<br/>") >= 0)
          			  {
          			    pcb.ServerCallBackInfo = pcb.ServerCallBackInfo.replaceAll("<br/>", "");
          			  }
          						if (pcb.ServerCallBackInfo.indexOf("<br />") >= 0)
          						{
          							pcb.ServerCallBackInfo = pcb.ServerCallBackInfo.replaceAll("<br />", "");
          						}
          						pcb.ServerCallBackInfo = pcb.ServerCallBackInfo.replace("\r\n","").replace("\n", "");
                }
                pcb.ServerStatusCode = HttpURLConnection.HTTP_OK;
                pcb.ErrorInfo = "";
                pcb.RequestStatus = true;
                break;
              }

              catch (Exception HTTP_NX)
              {
                SetExceptionToHttpCallBackInfo(HTTP_NX, pcb);
                break;
              }
            }

            // Null only when DefaultHttpClient could not be built; otherwise the client is shut
            // down below.
            if (httpClient==null)
            {
              return pcb;
            }

          }
        }

	    try
        {
          // Shuts the client down on both success and failure; errors while shutting down are
          // ignored.
          if(httpClient!=null)
           httpClient.getConnectionManager().shutdown();
        }
        catch (Exception e)
        {
          
        }

	    }
	  catch (Exception HTTP_EX)
	  {
        SetExceptionToHttpCallBackInfo(HTTP_EX, pcb);
	  }
    return pcb;
  }


  /**
   * Matches the exact class, so subclasses of SocketTimeoutException get the generic response
   * text. A null exception message is replaced by a fixed string.
   */
  private void SetExceptionToHttpCallBackInfo(Exception aHTTP_EX, RequestCallBackInfo pcb)
  {
    pcb.ServerStatusCode = 500;
    pcb.RequestStatus = false;
    pcb.ErrorInfo = aHTTP_EX.getMessage();

    if (aHTTP_EX.getClass().equals(SocketTimeoutException.class))
    {
      pcb.ServerCallBackInfo = Tool.GetResourcesString(R.string.http_network_timerout);
      if (pcb.ErrorInfo == null)
      {
        pcb.ErrorInfo = "socket timeout";
      }
    }
    else
    {
      pcb.ServerCallBackInfo = Tool.GetResourcesString(R.string.http_network_response);
      if (pcb.ErrorInfo == null)
      {
        pcb.ErrorInfo = "unknow error";
      }
    }


  }

  /**
   * Returns the HTTP status code, or -1 when there is no connection or an exception is thrown.
   * httpObject may be null, a String carrying error text, or a HttpURLConnection.
   */
  int explanHttpResponse(RequestCallBackInfo pcb, Object httpObject)
  {
    int responseCode = -1;


    if (httpObject == null)
    {
      pcb.ServerCallBackInfo = Tool.GetResourcesString(R.string.http_network_start_response);
    }
    else if (httpObject.getClass() == String.class)
    {
      // A String argument is treated as the failure reason and stored as ErrorInfo.
      pcb.RequestStatus = false;
      pcb.ServerCallBackInfo = Tool.GetResourcesString(R.string.http_network_start_response);
      pcb.ErrorInfo = httpObject.toString();
    }
    else
    {
      HttpURLConnection conn = null;
      try
     {

       conn = (HttpURLConnection)httpObject;
        responseCode = conn.getResponseCode();

        if (IsGetResultData)
        {
          pcb.RequestStatus = false;
          InputStream is = null;
          is = conn.getErrorStream();
          if (is == null && responseCode == HttpURLConnection.HTTP_OK)
          {
            is = conn.getInputStream();
            if (is != null)
            {
              pcb.ServerStatusCode = HttpURLConnection.HTTP_OK;

              pcb.ServerCallBackInfo = GetFileDataString(is);
              // A null from GetFileDataString means reading or decoding failed.
              boolean readOk = pcb.ServerCallBackInfo != null;
              if (readOk)
              {
					      if (pcb.ServerCallBackInfo.indexOf("<br/>") >= 0)
                  {
                    pcb.ServerCallBackInfo = pcb.ServerCallBackInfo.replaceAll("<br/>", "");
                  }
                  if (pcb.ServerCallBackInfo.indexOf("<br />") >= 0)
                  {
                    pcb.ServerCallBackInfo = pcb.ServerCallBackInfo.replaceAll("<br />", "");
                  }
                 pcb.ServerCallBackInfo = pcb.ServerCallBackInfo.replace("\r\n", "").replace("\n", "");
              }
              else
              {
                pcb.ServerCallBackInfo = Tool.GetResourcesString(R.string.http_network_response);
                pcb.ErrorInfo = "NetWork Response read failed!";
              }
              try
              {
                is.close();
              }
              catch (IOException IO_EX)
              {
              }
              // Success depends only on whether the body could be read.
              pcb.RequestStatus = readOk;
            }
            else
            {
              pcb.RequestStatus = false;
              pcb.ServerCallBackInfo = Tool.GetResourcesString(R.string.http_network_response);
              pcb.ErrorInfo = "NetWork Request Entity is empty!";
            }
          }
          else if (is != null)
          {
            // A 200 that still has an error stream is reported as 500; the error body goes into
            // ErrorInfo.
            pcb.ServerStatusCode = responseCode != HttpURLConnection.HTTP_OK ? responseCode : 500;
            pcb.ServerCallBackInfo = Tool.GetResourcesString(R.string.http_network_response);
            pcb.ErrorInfo = GetFileDataString(is);
             try
             {
               is.close();
             }
             catch (IOException IO_EX)
             {
             }
          }
          else
          {
            // No stream at all with a non-200 status; ErrorInfo carries the code, for example
            // "Http Error Code is :404".
            pcb.ServerStatusCode = responseCode != HttpURLConnection.HTTP_OK ? responseCode : 500;
            pcb.ServerCallBackInfo = Tool.GetResourcesString(R.string.http_network_response);
            pcb.ErrorInfo = "Http Error Code is :" + pcb.ServerStatusCode;
          }

        }
        else
        {
            // Without body reading, only a 200 status decides success.
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
              pcb.ServerStatusCode = HttpURLConnection.HTTP_OK;
              pcb.RequestStatus = true;
            }
            else
            {
              pcb.RequestStatus = false;
              pcb.ServerCallBackInfo = Tool.GetResourcesString(R.string.http_network_response);
            }

        }

     }
      catch (Exception HTTP_NX)
      {
        SetExceptionToHttpCallBackInfo(HTTP_NX, pcb);
        // Reset to -1 so RunGetHttp does not start the proxy fallback after an exception.
        responseCode = -1;
      }
     finally
     {
       // Disconnects whether the response was read or failed.
       try
       {
         if(conn!=null)
         conn.disconnect();
       }
       catch (Exception e)
       {
         
       }
     }

    }
    return responseCode;

  }


  /// <summary>
  /// 根据参数创建HttpURLConnection实例
  /// </summary>
  /// <param name="HelperUrl">URL地址</param>
  /// <param name="IsFileUpload">是否是文件上传,true为为文件上传</param>
  /// <returns>Http请求实例</returns>
  HttpURLConnection getConnectionHelper(String HelperUrl,Boolean IsFileUpload)
  {
    // Builds and configures a connection without connecting; on any failure it returns null
    // instead of throwing.
    HttpURLConnection conn = null;
    try
    {
      // Must run before openConnection so the keep-alive property is already in place.
      disableConnectionReuseIfNecessary();



      URL url = new URL(HelperUrl);
      // Both branches give the same HttpURLConnection variable; HTTPS only changes the concrete
      // type.
      if ("https".equals(url.getProtocol()))
      {
        HttpsURLConnection https = (HttpsURLConnection)url
          .openConnection();
        conn = https;
      }
      else
      {
        conn = (HttpURLConnection)url.openConnection();
      }


        conn.setConnectTimeout(ConnectionTimerOut);

        conn.setReadTimeout(ConnectionResponseTimerOut);

        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        // Asks the server to close the socket after the response, so connections are not reused.
        conn.setRequestProperty("Connection", "Close");
        conn.setRequestProperty("Charset", SystemDataEncod);

        // File uploads get a multipart type with BOUNDARY; all other requests are form-urlencoded.
        String type = IsFileUpload ? ("multipart/form-data;boundary=" + BOUNDARY)
                                   : "application/x-www-form-urlencoded";
        conn.setRequestProperty("Content-Type", type);

      }
      catch (Exception HTTP_EX)
      {
        // A partly built connection is disconnected before null is returned.
        if (conn != null)
        {
          try
          {
            conn.disconnect();
          }
          catch (Exception HTTP_MX)
          {
            HTTP_MX.printStackTrace();
          }
        }
        conn = null;
      }

    return conn;
  }



  private void disableConnectionReuseIfNecessary()
  {
    // Work around pre-Froyo bugs in HTTP connection reuse.
    try{
    // On SDK versions below 8, keep-alive is turned off process-wide; parse failures are ignored.
    int SDKVersion=Integer.parseInt(Build.VERSION.SDK);
    if (SDKVersion < 8)
    {
      System.setProperty("http.keepAlive", "false");
    }
    }
    catch(Exception e)
    {

    }
  }

  private HttpParams getHttpParameter()
  {
    // Mirrors the instance timeouts for the HttpClient path and lets it follow redirects.
    HttpParams httpParameters = new BasicHttpParams();
	HttpConnectionParams.setConnectionTimeout(httpParameters, ConnectionTimerOut);
    HttpConnectionParams.setSoTimeout(httpParameters, ConnectionResponseTimerOut);
    HttpClientParams.setRedirecting(httpParameters, true);
    return httpParameters;
  }

}
