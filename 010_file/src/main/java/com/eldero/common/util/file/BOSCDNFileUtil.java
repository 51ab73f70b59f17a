/*
 * Reads CDN credentials and an endpoint from WEB-INF/config/boscdn.xml under the application's
 * real path and builds a CDN client from them. It then records the account's CDN domain names in a
 * static list that all instances share. BOSFileUtil reads that list to decide whether a bucket is
 * served through the CDN, so the list holds names only after this class has been constructed.
 * getInstance returns the Spring bean named BOSCDNFileUtil, and purgeUrl submits a cache purge for
 * one URL through the same client.
 */
package com.eldero.common.util.file;

import com.baidubce.BceClientConfiguration;
import com.baidubce.auth.DefaultBceCredentials;
import com.baidubce.services.cdn.CdnClient;
import com.baidubce.services.cdn.model.Domain;
import com.baidubce.services.cdn.model.ListDomainsResponse;
import com.baidubce.services.cdn.model.PurgeRequest;
import com.baidubce.services.cdn.model.PurgeResponse;
import com.baidubce.services.cdn.model.PurgeTask;
import com.eldero.common.BaseInfo;
import com.eldero.common.util.SpringUtil;
import com.eldero.common.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class BOSCDNFileUtil {
    private final Log log = LogFactory.getLog(getClass());
    private CdnClient cdnClient;
    private BceClientConfiguration config = new BceClientConfiguration();

    /**
     * This list is static and shared: every construction appends the listed domain names to it,
     * and nothing here clears it.
     */
    private static List<String> domains = new ArrayList<>();

    public static List<String> getDomainsList() {
        return domains;
    }

    public BOSCDNFileUtil() {
        File bos = new File(BaseInfo.getRealPath() + "/WEB-INF/config/boscdn.xml");
        Document document = null;
        try {
            document = Jsoup.parse(bos, "UTF-8");
            String endpoint = document.select("endpoint").text();
            String accessKeyId = document.select("accessKeyId").text();
            String secretAccessKey = document.select("secretAccessKey").text();

            // With no access key no client is built and the domain list is left as it was.
            // purgeUrl then returns an empty string, because the call on the missing client throws
            // and is caught.
            if(StringUtil.isNotEmpty(accessKeyId)){
                config.setCredentials(new DefaultBceCredentials(accessKeyId, secretAccessKey));
                config.setEndpoint(endpoint);
                cdnClient = new CdnClient(config);
            }
            if (cdnClient != null) {
                ListDomainsResponse listDomainsResponse = cdnClient.listDomains();
                if(listDomainsResponse!=null){
                    List<Domain> domainList= listDomainsResponse.getDomains();
                    for(Domain domain : domainList){
                        domains.add(StringUtil.getString(domain.getName()));
                    }
                }
            }
        } catch (IOException e) {
            log.error(e);
        }
    }

    public static BOSCDNFileUtil getInstance(){
        // Fetches the Spring bean instead of constructing, so the config file is read when the
        // bean is created, not on each call.
        return SpringUtil.getBean("BOSCDNFileUtil",BOSCDNFileUtil.class);
    }

    /**
     * purge cdn cache by url
     * 刷新url
     */
    public String purgeUrl(String url){
        // An empty string comes back when the response is null or any exception is thrown.
        // Exceptions are logged only at debug level, so a failed purge shows up only as an empty
        // id.
        String result = "";
        try {
            PurgeRequest request = new PurgeRequest().addTask(new PurgeTask().withUrl(url));
            PurgeResponse response = cdnClient.purge(request);
            if(response!=null){
                result = StringUtil.getString(response.getId());
            }
        }catch (Exception e){
            log.debug(e);
        }
        return result;
    }




}
