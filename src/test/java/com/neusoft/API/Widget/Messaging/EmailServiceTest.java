package com.neusoft.API.Widget.Messaging;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.neusoft.API.common.Dummy;
import com.neusoft.API.common.JavaArrayJSWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmailServiceTest {

    private static String names(JavaArrayJSWrapper accounts) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < accounts.length(); i++) {
            EmailAccount account = (EmailAccount) accounts.get(i);
            text.append(account.getAccountId()).append('=').append(account.getAccountName()).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void accountsAreStoredReadBackAndDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        Dummy.context = context;
        EmailService service = EmailService.getInstance(context);

        service.addEmailAccount("a1", "alice@example.com", "secret1");
        service.addEmailAccount("b2", "bob@example.com", "secret2");
        assertEquals("a1=alice@example.com b2=bob@example.com", names(service.getEmailAccounts()));

        service.deleteEmailAccount("a1");
        assertEquals("b2=bob@example.com", names(service.getEmailAccounts()));
    }
}
