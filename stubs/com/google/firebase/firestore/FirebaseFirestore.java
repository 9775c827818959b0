// Stand-in for Google's Cloud Firestore client and its server: an in-memory store of collections
// of documents, each a map of field values kept as copies (Java serialization), so that no reader
// shares an object with a writer. Listeners run on the main thread, as with the real client.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    /**
     * Ends this instance and drops its store: getInstance() then starts an empty one.
     */
    public Task<Void> terminate() {
        if (instance == this) {
            instance = null;
        }
        return Tasks.forResult(null);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /**
     * Runs the function on the main thread; its updates are applied when it returns without throwing.
     */
    public <TResult> Task<TResult> runTransaction(final Transaction.Function<TResult> updateFunction) {
        return Tasks.call(() -> {
            Transaction transaction = new Transaction();
            TResult result = updateFunction.apply(transaction);
            transaction.commit();
            return result;
        });
    }

    Map<String, Map<String, Object>> documents(String collectionPath) {
        return collections.computeIfAbsent(collectionPath, path -> new LinkedHashMap<>());
    }

    @SuppressWarnings("unchecked")
    static <T> T copy(T value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new ObjectOutputStream(bytes).writeObject(value);
            return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            throw new IllegalArgumentException("value can't be stored: " + value, e);
        }
    }
}
