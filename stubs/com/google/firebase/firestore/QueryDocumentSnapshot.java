// Stand-in for Cloud Firestore's snapshot of a document that a query found (see FirebaseFirestore in stubs/).
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(String id, Map<String, Object> data) {
        super(id, data);
    }
}
