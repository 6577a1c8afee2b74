// Keeps one Numeri row per number from the reports (Segnalazioni): like and unlike count the
// reports that said so (as strings, which the app parses), informazione is the latest one given.
// Reports are counted one at a time, so that two for one number never lose a count.
let queue = Promise.resolve();

Parse.Cloud.afterSave('Segnalazioni', (request) => {
  if (request.original) {
    return;
  }
  const counted = queue.then(() => conta(request.object));
  queue = counted.catch(() => {});
  return counted;
});

async function conta(segnalazione) {
  const telefono = segnalazione.get('Telefono');
  let numero = await new Parse.Query('Numeri').equalTo('Telefono', telefono).first({ useMasterKey: true });
  if (!numero) {
    numero = new Parse.Object('Numeri');
    numero.set({ Telefono: telefono, informazione: '', like: '0', unlike: '0' });
  }
  for (const campo of ['like', 'unlike']) {
    if (segnalazione.get(campo) === '1') {
      numero.set(campo, String(parseInt(numero.get(campo), 10) + 1));
    }
  }
  if (segnalazione.get('informazione')) {
    numero.set('informazione', segnalazione.get('informazione'));
  }
  await numero.save(null, { useMasterKey: true });
}
