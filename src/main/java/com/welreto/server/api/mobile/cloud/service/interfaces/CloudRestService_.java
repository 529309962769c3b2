/*
 * Implements CloudRestService over HTTP with Spring's RestTemplate. It posts each request object
 * as JSON to a path under the root URL and maps the JSON reply to the matching response class.
 */
package com.welreto.server.api.mobile.cloud.service.interfaces;

import android.content.Context;

import com.welreto.server.api.mobile.cloud.message.DeleteFileRequestVO;
import com.welreto.server.api.mobile.cloud.message.DeleteFileResponseVO;
import com.welreto.server.api.mobile.cloud.message.SearchFileRequestVO;
import com.welreto.server.api.mobile.cloud.message.SearchFileResponseVO;
import com.welreto.server.api.mobile.common.RootUrl;
import com.welreto.smarthome.common.ContextTimedRequest;

import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

public final class CloudRestService_ implements CloudRestService {
  /**
   * Default root; the constructor replaces it with whatever RootUrl.apply returns for it.
   */
  private String rootUrl = "https://api.cloud.example/api/rest/cloudRestService";
  private RestTemplate restTemplate = new RestTemplate();

  public CloudRestService_(Context context) {
    rootUrl = RootUrl.apply(rootUrl);
    // The list is cleared first, so only the one converter added next remains.
    restTemplate.getMessageConverters().clear();
    restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
    // Connections for both calls are made through the request factory from ContextTimedRequest.
    restTemplate.setRequestFactory(ContextTimedRequest.create(context));
  }

  @Override
  public DeleteFileResponseVO deleteFile(DeleteFileRequestVO request) {
    HttpEntity<DeleteFileRequestVO> requestEntity;
    // With the default error handler, exchange throws a RestClientException on error statuses,
    // which CloudRestServiceWrapper catches and reports as a network issue.
    requestEntity = new HttpEntity<DeleteFileRequestVO>(request);
    // rootUrl has no trailing slash, so appending "/deleteFile" leaves exactly one slash. The
    // request object is sent as the body with HttpMethod.POST.
    return restTemplate.exchange(rootUrl.concat("/deleteFile"), HttpMethod.POST, requestEntity, DeleteFileResponseVO.class).getBody();
  }
  
  @Override
  public SearchFileResponseVO searchFile(SearchFileRequestVO request) {
    HttpEntity<SearchFileRequestVO> requestEntity;
    requestEntity = new HttpEntity<SearchFileRequestVO>(request);
    // Same POST pattern as deleteFile, against the /searchFile path.
    return restTemplate.exchange(rootUrl.concat("/searchFile"), HttpMethod.POST, requestEntity, SearchFileResponseVO.class).getBody();
  }
}
