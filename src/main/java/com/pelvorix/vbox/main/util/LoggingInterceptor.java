package com.pelvorix.vbox.main.util;

import com.pelvorix.vbox.helper.utils.EsLog;

import java.io.IOException;

/**
 * 请求同行拦截器
 */
public class LoggingInterceptor implements m0.w {

    @Override public m0.e0 a(m0.w.a chain) throws IOException {
        m0.c0 request = chain.b();
        long t1 = System.nanoTime();
        EsLog.d("okhttp", String.format("\u53d1\u9001\u8bf7\u6c42 %s on %s%n%s",
            request.h(), chain.d(), request.c()));

        m0.e0 response = chain.a(request);
        long t2 = System.nanoTime();
        // The argument is 1024 * 1024 = 1,048,576.
        m0.f0 responseBody = response.j(1024 * 1024);
        // Elapsed nanoseconds over 1e6 give milliseconds to one decimal, so 2,500,000 ns prints
        // "2.5ms".
        EsLog.d("okhttp", String.format("\u63a5\u6536\u54cd\u5e94: [%s] %n\u8fd4\u56dejson:\u3010%s\u3011 %.1fms%n%s",
            response.H().h(), responseBody.v(), (t2 - t1) / 1e6d, response.v()));
        return response;
    }
}
