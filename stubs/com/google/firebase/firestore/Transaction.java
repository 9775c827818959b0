// Stand-in for Cloud Firestore's transaction (see FirebaseFirestore in stubs/): reads go to the
// store at once, updates wait for the transaction's function to return.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class Transaction {

    public interface Function<TResult> {
        TResult apply(@NonNull Transaction transaction) throws FirebaseFirestoreException;
    }

    private final List<Runnable> updates = new ArrayList<>();

    Transaction() {
    }

    public DocumentSnapshot get(DocumentReference documentRef) throws FirebaseFirestoreException {
        return new DocumentSnapshot(documentRef.getId(), documentRef.read());
    }

    public Transaction update(final DocumentReference documentRef, final String field, Object value) {
        final Object copy = FirebaseFirestore.copy(value);
        updates.add(() -> documentRef.update(field, copy));
        return this;
    }

    void commit() {
        for (Runnable update : updates) {
            update.run();
        }
    }
}
