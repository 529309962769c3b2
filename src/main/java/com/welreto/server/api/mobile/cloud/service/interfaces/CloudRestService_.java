package com.welreto.server.api.mobile.cloud.service.interfaces;

import android.content.Context;

import com.welreto.server.api.mobile.cloud.message.DeleteFileRequestVO;
import com.welreto.server.api.mobile.cloud.message.DeleteFileResponseVO;
import com.welreto.server.api.mobile.cloud.message.SearchFileRequestVO;
import com.welreto.server.api.mobile.cloud.message.SearchFileResponseVO;
import com.welreto.smarthome.common.ContextTimedRequest;

import org.b.c.b.b.b;
import org.b.c.b_2;
import org.b.c.f;
import org.b.e.a.k;

public final class CloudRestService_ implements CloudRestService {
  private String rootUrl = "https://api.cloud.example/api/rest/cloudRestService";
  private k restTemplate = new k();

  public CloudRestService_(Context context) {
    // The list is cleared first, so only the one b entry added next remains.
    restTemplate.c().clear();
    restTemplate.c().add(new b());
    // Each instance passes its own context-based ContextTimedRequest to the template.
    restTemplate.a(ContextTimedRequest.create(context));
  }

  @Override
  public DeleteFileResponseVO deleteFile(DeleteFileRequestVO request) {
    b_2<DeleteFileRequestVO> requestEntity;
    requestEntity = new b_2<DeleteFileRequestVO>(request);
    // rootUrl has no trailing slash, so appending "/deleteFile" leaves exactly one slash. The
    // request object is sent as the body with f.POST.
    return restTemplate.a(rootUrl.concat("/deleteFile"), f.POST, requestEntity, DeleteFileResponseVO.class).b();
  }
  
  @Override
  public SearchFileResponseVO searchFile(SearchFileRequestVO request) {
    b_2<SearchFileRequestVO> requestEntity;
    requestEntity = new b_2<SearchFileRequestVO>(request);
    return restTemplate.a(rootUrl.concat("/searchFile"), f.POST, requestEntity, SearchFileResponseVO.class).b();
  }
}
