// Stand-in for Cloud Firestore's collection reference (see FirebaseFirestore in stubs/).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class CollectionReference {

    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, path, documentPath);
    }

    /**
     * Every document of the collection, as it is now.
     */
    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> documents = new ArrayList<>();
        for (String id : firestore.documents(path).keySet()) {
            documents.add(new QueryDocumentSnapshot(id, document(id).read()));
        }
        // The task is already complete; Firestore's get() completes later, after reading the
        // server or cache.
        return Tasks.forResult(new QuerySnapshot(documents));
    }
}
