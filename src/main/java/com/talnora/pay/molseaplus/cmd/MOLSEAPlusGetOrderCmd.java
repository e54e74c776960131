/*
 * Posts the fields of a MolSeaPlusBean as parameters to a payment URL and keeps the reply text for
 * getResponse.
 */
package com.talnora.pay.molseaplus.cmd;

import com.talnora.core.http.HttpRequest;
import com.talnora.core.task.command.abstracts.EfunCommand;
import com.talnora.pay.molseaplus.entity.MolSeaPlusBean;
import com.talnora.pay.molseaplus.utils.EfunParamsBuilder;

import java.util.Map;

/**
 * 获取订单
 */
public class MOLSEAPlusGetOrderCmd extends EfunCommand {
    private static final long serialVersionUID = 1L;
    private String mPayUrl = "";
    private MolSeaPlusBean mBean;//透传业务参数实体
    private String mResponseString = "";

    public MOLSEAPlusGetOrderCmd(String url, MolSeaPlusBean bean) {
        super();
        this.mPayUrl = url;
        this.mBean = bean;
    }

    @Override
    public void execute() throws Exception {
        // Each field declared on the bean's class becomes one parameter, built by reflection in
        // EfunParamsBuilder.
        Map<String, String> params = EfunParamsBuilder.getObjParams(mBean);
        mResponseString = HttpRequest.post(mPayUrl, params);
    }

    @Override
    public String getResponse() {
        // Stays empty until execute succeeds; if the post throws, the earlier value is kept.
        return mResponseString;
    }

}
