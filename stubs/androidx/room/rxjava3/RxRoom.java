/*
 * Stand-in for androidx.room:room-rxjava3 (not served by the registry here): only the
 * RxRoom.createFlowable call that the hand-written DAO *_Impl classes make, built on Room's
 * InvalidationTracker and RxJava 3.
 */
package androidx.room.rxjava3;

import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Set;
import java.util.concurrent.Callable;

public final class RxRoom {
  private RxRoom() {
  }

  /**
   * Emits the callable's result on subscription and again each time the database's
   * InvalidationTracker reports a change to one of tableNames. The callable runs on the
   * database's query executor (the transaction executor when inTransaction is set); a null
   * result, such as a one-row query that finds no row, emits nothing.
   */
  public static <T> Flowable<T> createFlowable(final RoomDatabase db, final boolean inTransaction,
      final String[] tableNames, final Callable<T> callable) {
    final Scheduler scheduler = Schedulers.from(
        inTransaction ? db.getTransactionExecutor() : db.getQueryExecutor());
    final Flowable<Object> changes = Flowable.create(emitter -> {
      final FlowableEmitter<Object> serial = emitter.serialize();
      final InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tableNames) {
        @Override
        public void onInvalidated(Set<String> tables) {
          serial.onNext(tables);
        }
      };
      db.getInvalidationTracker().addObserver(observer);
      serial.setCancellable(() -> db.getInvalidationTracker().removeObserver(observer));
      serial.onNext(tableNames);
    }, BackpressureStrategy.LATEST);
    return changes.subscribeOn(scheduler)
        .unsubscribeOn(scheduler)
        .observeOn(scheduler)
        .concatMapMaybe(change -> Maybe.fromCallable(callable));
  }
}
