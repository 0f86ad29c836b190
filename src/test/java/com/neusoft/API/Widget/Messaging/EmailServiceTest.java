/*
 * Checks the email account store behind the page's Messaging object. Two accounts are added with
 * an id, an address and a password, and they are read back in the order they were added. One is
 * then made current, and deleting that account clears the current choice while the other account
 * stays.
 */
package com.neusoft.API.Widget.Messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.neusoft.API.WidgetJs;
import com.neusoft.API.common.JavaArrayJSWrapper;
import com.neusoft.widgetmanager.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmailServiceTest {

    /**
     * Flattens the account list to "id=name" pairs joined by spaces, so one comparison checks both
     * order and contents; an empty list gives "" after the trim.
     */
    private static String names(JavaArrayJSWrapper accounts) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < accounts.length(); i++) {
            EmailAccount account = (EmailAccount) accounts.get(i);
            text.append(account.getAccountId()).append('=').append(account.getAccountName()).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void accountsAreStoredReadBackChosenAndDeleted() throws Exception {
        AppHost.newProcess();
        Messaging messaging = new WidgetJs("W3MAILTEST001").js("Messaging");

        messaging.addEmailAccount("a1", "alice@example.com", "secret1");
        messaging.addEmailAccount("b2", "bob@example.com", "secret2");
        assertEquals("a1=alice@example.com b2=bob@example.com", names(messaging.getEmailAccounts()));
        messaging.setCurrentEmailAccount("b2");
        assertEquals("bob@example.com", messaging.getCurrentEmailAccount().getAccountName());

        // Deleting the account that is current must also drop the current choice, so the next read
        // gives null instead of a removed account.
        messaging.deleteEmailAccount("b2");
        assertNull(messaging.getCurrentEmailAccount());
        assertEquals("a1=alice@example.com", names(messaging.getEmailAccounts()));
    }
}
