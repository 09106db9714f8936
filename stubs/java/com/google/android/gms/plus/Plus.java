/*
 * Stand-in for the Plus account / people API of the GoogleApiClient era (served by no registry):
 * it answers from the Google account that the GoogleApiClient stand-in connected with. The
 * person id is derived from the account name.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Plus {
    public static final Account AccountApi = new Account();
    public static final People PeopleApi = new People();

    public static class Account {
        public String getAccountName(GoogleApiClient client) {
            return client.getAccount().name;
        }
    }

    public static class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            return new Person(Integer.toString(client.getAccount().name.hashCode() & 0x7fffffff));
        }
    }

    public static class Person {
        private final String id;

        Person(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
